/*
 * Tests for the retail screens that drive the app through the shared test case's act, open and
 * startApp helpers, then check both the views on screen and the database or review API state. The
 * flows covered are: favouriting a place from a category tab and removing it from the favourites
 * screen, the tabs of a custom retail screen, posting rated reviews from a place's detail screen,
 * and sorting and grouping the menu tab. The static helpers at the end walk the view tree depth
 * first and feed every check. texts and names collect the visible strings, findText finds the
 * first view showing a given text, row climbs from that view to its list row, and fragment picks a
 * shown fragment by type and category.
 */
package com.bridania.master.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridania.master.AppTestCase;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.POI;
import com.bridania.master.retail.menuitem.MenuItemFragment;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RetailTest extends AppTestCase {
    @Test
    public void foodAndDrinkHasMyMenuAndOneTabPerCategoryAndAPlaceIsFavouritedAndUnfavourited() throws Exception {
        startAtLanding();
        act("drawer");
        // The drawer's Food and drink entry must open the configurable tab screen, not a fixed
        // one.
        Activity retail = act("tapText:Food and drink");
        assertEquals(ConfigurableRetailTabActivity.class, retail.getClass());
        List<String> tabs = new ArrayList<>();
        // With id 0 every visible text under the tab strip is collected in layout order, so this
        // yields the tab titles left to right.
        texts(retail.findViewById(R.id.tabs), 0, tabs);
        assertEquals(List.of("My Menu", "Stages", "Food and drink", "Essentials", "Saved pins"), tabs);

        // With the drawer closed, this tap hits the tab of the same name, which shows the POI list
        // looked up by category 2 below.
        act("tapText:Food and drink");
        View food = fragment(retail, POIFragment.class, 2).getView();
        // The list must hold exactly these three names in this order, since names keeps the
        // depth-first view order.
        assertEquals(List.of("Bean There Coffee", "Lemon Grove Bar", "Smoky River BBQ"), names(food, R.id.poi_list_item_name));
        // row climbs to the list row first, so the favourite button clicked belongs to that place
        // and not to another row.
        row(food, "Smoky River BBQ").findViewById(R.id.poi_favorite_add_button).performClick();
        // 201 is Smoky River BBQ, the same id the detail test opens, so the favourites table now
        // holds just that place.
        assertEquals(List.of(201L), POI.getAllMapPinItemIdsFavorited(DatabaseFactory.getAppDatabase()));
        assertEquals(POIDetailActivity.class, act("tapText:Smoky River BBQ").getClass());

        // Two backs leave the detail screen and then the retail tabs, so the drawer opens from the
        // screen below.
        act("back");
        act("back");
        act("drawer");
        Activity tabsScreen = act("tapText:Menus");
        act("tapText:Favourites");
        // With -1 the fragment's arguments are never read, so a favourites fragment created
        // without them still matches.
        View favourites = fragment(tabsScreen, POIFavoritesFragment.class, -1).getView();
        assertEquals(List.of("Smoky River BBQ"), names(favourites, R.id.poi_list_item_name));
        // The same button on an already favourited row removes the favourite.
        row(favourites, "Smoky River BBQ").findViewById(R.id.poi_favorite_add_button).performClick();
        // Settling before the checks lets the removal reach both the database and the list.
        app.settle("unfavourite");
        assertEquals(List.of(), POI.getAllMapPinItemIdsFavorited(DatabaseFactory.getAppDatabase()));
        // An emptied list yields no names because only visible text views are collected.
        assertEquals(List.of(), names(favourites, R.id.poi_list_item_name));
    }

    @Test
    public void customRetailShowsTheTabsOfTheCategoriesItIsGiven() throws Exception {
        // The drawer's row holds the category ids in its tag and is titled by its text.
        startAtLanding();
        act("drawer");
        Activity custom = act("tapText:Food and essentials");
        List<String> tabs = new ArrayList<>();
        texts(custom.findViewById(R.id.tabs), 0, tabs);
        // Only My Menu and the two categories given by the drawer row appear, in that order; the
        // other tabs of the first test are absent.
        assertEquals(List.of("My Menu", "Food and drink", "Essentials"), tabs);
        assertEquals("Food and essentials", custom.getTitle().toString());
    }

    @Test
    public void poiDetailPostsARatedReviewToTheFestivalApiShowsItAsMyReviewAndInTheFetchedReviews() throws Exception {
        startApp();
        // 201 is the place whose name and menu item the two checks below find on the detail
        // screen.
        Intent poi = new Intent().putExtra(POIDetailActivity.EXTRA_POI_ID, 201L);
        Activity detail = open(POIDetailActivity.class, poi);
        assertNotNull(findText(detail.getWindow().getDecorView(), "Smoky River BBQ"));
        assertNotNull(findText(detail.getWindow().getDecorView(), "Brisket sandwich"));

        // A review is kept on the device for a place on the user's menu.
        act("tap:poi_detail_add_to_menu");
        // This tap opens the review dialog for the place.
        act("tap:artist_detail_review_website_container");
        View dialog = fragment(detail, ReviewPOIDialogFragment.class, -1).getView();
        // Submitting with no rating must show the no_rating message and post nothing, so the API
        // holds zero reviews for 201.
        dialog.findViewById(R.id.rating_submit).performClick();
        app.settle("submit unrated");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.no_rating).getVisibility());
        assertEquals(0, api.getReviews(201).size());

        // rate3 gives a rating of 3, which the posted JSON carries in Rating next to the text in
        // ReviewText.
        dialog.findViewById(R.id.rate3).performClick();
        ((TextView) dialog.findViewById(R.id.write_review)).setText("Best brisket in town");
        dialog.findViewById(R.id.rating_submit).performClick();
        app.settle("submit");
        List<JsonObject> posted = api.getReviews(201);
        assertEquals(1, posted.size());
        assertEquals(3, posted.get(0).get("Rating").getAsInt());
        assertEquals("Best brisket in town", posted.get(0).get("ReviewText").getAsString());

        // For a place that is on the menu and has a review, the same add-to-menu tap now opens the
        // user's own review.
        act("tap:poi_detail_add_to_menu");
        View mine = fragment(detail, ViewMyReviewDialog.class, -1).getView();
        assertEquals("Best brisket in town", ((TextView) mine.findViewById(R.id.review_text)).getText().toString());

        // A fresh detail screen must show the review among the reviews it fetches.
        Activity again = open(POIDetailActivity.class, poi);
        assertNotNull(findText(again.getWindow().getDecorView(), "Best brisket in town"));

        // A place that is not on the menu keeps its review too.
        Activity other = open(POIDetailActivity.class, new Intent().putExtra(POIDetailActivity.EXTRA_POI_ID, 202L));
        act("tap:artist_detail_review_website_container");
        View second = fragment(other, ReviewPOIDialogFragment.class, -1).getView();
        second.findViewById(R.id.rate4).performClick();
        second.findViewById(R.id.rating_submit).performClick();
        app.settle("submit");
        act("tap:poi_detail_add_to_menu");
        // fragment throws when no ViewMyReviewDialog is shown, so this call is the check for place
        // 202, reviewed with a rating of 4 and no text.
        fragment(other, ViewMyReviewDialog.class, -1);
    }

    @Test
    public void menuTabSortsByNameOrTypeOpensTheVendorAndAddedItemsShowInMyMenu() throws Exception {
        startApp();
        // The extra names the JSON file from which FestTabActivity builds its tabs; the menu list
        // is one of them.
        Intent file = new Intent().putExtra(FestTabActivity.FILE_NAME, "eat_drink_tabs.json");
        Activity screen = open(FestTabActivity.class, file);
        View menu = fragment(screen, MenuItemFragment.class, -1).getView();
        // The default sort is by name, so the four items come out alphabetically.
        assertEquals(List.of("Brisket sandwich", "Cold brew", "Fresh lemonade", "Jackfruit tacos"), names(menu, R.id.poi_list_item_name));

        ((Spinner) findText(screen.getWindow().getDecorView(), "NAME").getParent()).setSelection(1);
        // Selection 1 of the spinner found through its NAME label switches to sorting by type;
        // settling lets the list redraw before it is read.
        app.settle("sort by type");
        // Items take the sub-types of the vendor that sells them.
        assertEquals(List.of("Cold brew", "Fresh lemonade", "Brisket sandwich", "Jackfruit tacos"), names(menu, R.id.poi_list_item_name));

        // This row button puts the item on My Menu; the screen is reopened so that My Menu lists
        // it.
        row(menu, "Cold brew").findViewById(R.id.poi_list_review_btn).performClick();
        screen = open(FestTabActivity.class, file);
        act("tapText:My Menu");
        assertEquals(List.of("Cold brew"), names(fragment(screen, MyMenuFragment.class, -1).getView(), R.id.my_menu_list_item_name));

        // Back on the menu tab, tapping an item opens the detail screen of the vendor that sells
        // it, here Lemon Grove Bar for Cold brew.
        act("tapText:Menu");
        Activity vendor = act("tapText:Cold brew");
        assertEquals(POIDetailActivity.class, vendor.getClass());
        assertNotNull(findText(vendor.getWindow().getDecorView(), "Lemon Grove Bar"));

        // A vendor of two sub-types lists its items under each of them.
        ContentValues link = new ContentValues();
        // The new row links vendor 201 to sub-type 2 with IsRemoved 0, so that vendor's items are
        // listed under both of its sub-types.
        link.put("MapPinSubTypeId", 3);
        link.put("MapPinId", 201);
        link.put("SubTypeId", 2);
        link.put("IsRemoved", 0);
        DatabaseFactory.getAppDatabase().insert("MapPinSubType", link);
        MenuItemFragment byType = (MenuItemFragment) fragment(open(FestTabActivity.class, file), MenuItemFragment.class, -1);
        List<String> grouped = new ArrayList<>();
        // The type adapter is read directly, not through views, and null items are left out; each
        // entry becomes sub-type name, colon, title.
        for (int i = 0; i < byType.typeAdapter.getCount(); i++) {
            MapPinItems item = (MapPinItems) byType.typeAdapter.getItem(i);
            if (item != null) grouped.add(item.subType.getName() + ": " + item.getTitle());
        }
        assertEquals(List.of("Drinks: Brisket sandwich", "Drinks: Cold brew", "Drinks: Fresh lemonade", "Drinks: Jackfruit tacos",
                "Vegetarian: Brisket sandwich", "Vegetarian: Jackfruit tacos"), grouped);

        // A vendor's lowest price passes over an item with no price.
        ContentValues noPrice = new ContentValues();
        // -1 in both price columns marks item 301 as having no price.
        noPrice.put("PriceFrom", -1);
        noPrice.put("PriceTo", -1);
        DatabaseFactory.getAppDatabase().update("MapPinItem", noPrice, "MapPinItemId = 301");
        ContentValues price = new ContentValues();
        price.put("PriceFrom", 10);
        price.put("PriceTo", 14);
        DatabaseFactory.getAppDatabase().update("MapPinItem", price, "MapPinItemId = 302");
        // The lowest price of vendor 201 would be -1 if item 301 counted; with it skipped the
        // result is exactly 10 from item 302.
        assertEquals(10.0, MapPinItems.LOADER.loadPriceFrom(201), 0);
    }

    /** The shown fragment of a type; for POI lists, the one of a category id (-1: any). */
    static Fragment fragment(Activity activity, Class<?> type, int categoryId) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Only fragments added directly to the support fragment manager are checked, and the
            // class must match exactly. The activity must be a FragmentActivity, or the cast
            // throws.
            if (f.getClass() == type && (categoryId < 0 || f.getArguments().getInt(POIFragment.PIN_CATEGORY_ID_TAG) == categoryId)) return f;
        }
        // A missing fragment fails the test with the type's simple name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Collects the texts of the visible text views with the given id, in depth-first order.
     */
    static List<String> names(View root, int id) {
        List<String> names = new ArrayList<>();
        texts(root, id, names);
        return names;
    }

    /** The texts of the shown text views below a view with the id (0: any id). */
    static void texts(View v, int id, List<String> out) {
        // A view that is not visible ends the walk for itself and all its children, so a hidden or
        // gone parent hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && (id == 0 || v.getId() == id)) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    static View findText(View v, String text) {
        // Returns the first text view in depth-first order whose characters equal the text; unlike
        // texts, visibility is not checked, and null means no match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that shows a text. */
    static View row(View root, String text) {
        // findText must find the text, or the climb throws; the loop stops at the view whose
        // parent is an AdapterView, which is the row the adapter supplied.
        View v = findText(root, text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }
}
