/*
 * Builds a point-of-interest detail screen on top of ProfileFragment. onViewCreated reads the POI
 * id and My Menu flag from the arguments, loads the POI and its pin type through ModelCore, and
 * starts a ReviewFetcher. It then calls setupView, which loads the POI's menu item ids and hands
 * off to bindAllData to build the tabs, header, About and Review sections and the menu list. The
 * fields poi, pinTypes, mapPinItemIds, hasMenuItems and aboutTabAdded are filled in that order,
 * and later methods read them on the assumption that the earlier steps ran. Taps reach onClick by
 * view id, which opens web pages, review dialogs or the My Menu toggle and logs analytics events
 * along the way.
 */
package com.bridania.master.retail.poi;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapActivity;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.model.VendorReview;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.MapPinItemsAdapter;
import com.bridania.master.retail.MapPinItemsDataSet;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.retail.ReviewFetcher;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.share.Share;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;
import com.google.android.gms.maps.model.LatLng;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * onViewCreated reads POI_ID and MY_MENU straight from the arguments, so instances are created
 * through one of the newInstance factories. Most state sits in public fields that are set during
 * the lifecycle rather than in a constructor.
 */
public class POIDetailFragment extends ProfileFragment {

    /**
     * Argument keys that newInstance writes into the Bundle and onViewCreated reads back.
     */
    public static final String POI_ID = "poi_id";
    public static final String MY_MENU = "my_menu";
    public static final String VENDOR_MENU = "vendor_menu";
    public static final String TAG = POIDetailFragment.class.getSimpleName();
    /**
     * Set in onViewCreated from ModelCore. It stays null if that lookup throws, which is why
     * onResume checks it before use.
     */
    public POI poi;
    /**
     * Starts true and is cleared by bindAboutData once the About section has a description,
     * Twitter, Facebook, Instagram or common button content. onClick then passes it to
     * onClickReadMore.
     */
    public boolean canReadMore = true;
    public FestImageView addToMenuImage;
    public LinearLayout addToMenuLayout;
    public FestTextView addToMenuText;
    /**
     * Pin type of this POI. Its isReviewable flag decides whether the Reviews tab, the review
     * section, the header rating and the fetched reviews are used.
     */
    public MapPinTypes pinTypes;
    /**
     * Filled by loadReviews and sorted newest first. bindReviewData iterates it.
     */
    public List<ReviewModel> reviews;
    /**
     * Built in onViewCreated as an indeterminate, non-cancelable dialog that shows
     * progressMessage.
     */
    public ProgressDialog progressDialog;
    public String progressMessage;
    /**
     * Ids of the menu items linked to this POI, loaded in setupView. A non-empty list turns on
     * hasMenuItems and with it the Menu tab.
     */
    public List<Long> mapPinItemIds;
    /**
     * Copied from the MY_MENU argument and passed to MapPinItemsAdapter for each menu row.
     */
    public boolean myMenuEnabled;
    public boolean hasMenuItems;
    /**
     * Set by setTabs. bindAllData checks it before binding About content.
     */
    public boolean aboutTabAdded;

    /**
     * Both menu flags are read from the active app preferences when the fragment is created, so
     * they are fixed in its arguments from then on.
     */
    public static POIDetailFragment newInstance(long poiId) {

        POIDetailFragment poiDetailFragment = new POIDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(POI_ID, poiId);
        bundle.putBoolean(MY_MENU, PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled());
        bundle.putBoolean(VENDOR_MENU, PreferencesFactory.getActiveAppPreferences().hasMyMenuVendorsEnabled());
        poiDetailFragment.setArguments(bundle);

        return poiDetailFragment;
    }

    /**
     * Same as the other factory, but the caller supplies both menu flags instead of the
     * preferences.
     */
    public static POIDetailFragment newInstance(long poiId, boolean myMenuEnabled, boolean vendorsEnabled) {

        POIDetailFragment poiDetailFragment = new POIDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(POI_ID, poiId);
        bundle.putBoolean(MY_MENU, myMenuEnabled);
        bundle.putBoolean(VENDOR_MENU, vendorsEnabled);
        poiDetailFragment.setArguments(bundle);

        return poiDetailFragment;
    }

    @Override
    public String getAnalyticModelName() {
        return "POI";
    }

    /**
     * Automatic screen tracking is off because onResume sends its own screen view that includes
     * the POI name.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    /**
     * Sharing depends on the active preferences and is checked each time this is called.
     */
    @Override
    public boolean canShare() {
        return PreferencesFactory.getActiveAppPreferences().isPoiSharingEnabled();
    }

    @Override
    public boolean canLike() {
        return false;
    }

    /**
     * Logs a socials event with the POI category, the POI name and the platform label that onClick
     * passes in, such as "Twitter" or "Website".
     */
    public final void trackSocialEvent(String social){
        Bundle bundle = new Bundle();

        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_poi));
        bundle.putString(getString(R.string.analytics_param_key_name), poi.getName());
        bundle.putString(getString(R.string.analytics_param_key_platform), social);
        
        AnalyticsManagerVersion4.trackEvent(getContext(), this.getString(R.string.analytics_event_socials), bundle);
    }

    /**
     * Builds the About tab in two parts: an optional favorite button section, then the about
     * section. The about section holds subtypes, an HTML description, the address and the link
     * rows. Each link row either stores its URL in the view tag for onClick to read back, or is
     * hidden. Requires poi to be loaded.
     */
    public void bindAboutData() {

        // The favorite section is inflated and added above the about section only when the global
        // favoriting preference is on.
        if(PreferencesFactory.getGlobalPreferences().isPOIFavoritingEnabled()){

            ViewGroup favoriteSection = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_favorite, null);
            final LinearLayout favoriteButton = (LinearLayout) favoriteSection.findViewById(R.id.poi_favorite_website_container);
            final FestImageView favoriteButtonIc = (FestImageView) favoriteSection.findViewById(R.id.favorite_button_ic);
            final FestTextView favoriteButtonText = (FestTextView) favoriteSection.findViewById(R.id.favorite_button_text);

            // Only the favorited state is styled here. An unfavorited POI keeps the default look
            // from the layout.
            if(poi.isFavorited()){
                favoriteButton.getBackground().setColorFilter(ContextCompat.getColor(getContext(), (R.color.rating_star_unselected_no_tint)), PorterDuff.Mode.SRC_ATOP);
                favoriteButtonIc.setImageResource(R.drawable.event_detail_check_ic);
                favoriteButtonText.setText(getResources().getText(R.string.poi_favorite_added));
            }

            favoriteButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View vw) {
                    // Every tap reads the current flag from poi, flips it, restyles the button and
                    // logs either a favorite or an unfavorite event with the POI name.
                    if(!poi.isFavorited()){
                        poi.setIsFavorited(true);
                        favoriteButton.getBackground().setColorFilter(ContextCompat.getColor(getContext(), (R.color.rating_star_unselected_no_tint)), PorterDuff.Mode.SRC_ATOP);
                        favoriteButtonIc.setImageResource(R.drawable.event_detail_check_ic);
                        favoriteButtonText.setText(getResources().getText(R.string.poi_favorite_added));

                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_poi));
                        bundle.putString(getString(R.string.analytics_param_key_name), poi.getName());
                        AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_favorite), bundle);
                    }else{
                        poi.setIsFavorited(false);
                        favoriteButton.getBackground().setColorFilter(ContextCompat.getColor(getContext(), (R.color.main_fest_color)), PorterDuff.Mode.SRC_ATOP);
                        favoriteButtonIc.setImageResource(R.drawable.event_detail_plus_ic);
                        favoriteButtonText.setText(getResources().getText(R.string.poi_favorite_add));

                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_poi));
                        bundle.putString(getString(R.string.analytics_param_key_name), poi.getName());
                        AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_unfavorite), bundle);
                    }
                }

            });

            addAboutItem(favoriteSection);
        }

        LinearLayout aboutSection = (LinearLayout) LayoutInflater.from(getActivity()).
                inflate(R.layout.profile_detail_about, null);

        final AboutViewHolder aboutViewHolder = new AboutViewHolder(aboutSection);

        // The views registered here send their taps to this fragment's onClick, which tells them
        // apart by view id.
        registerForClickListener(new View[]{
                aboutViewHolder.websiteLayout,
                aboutViewHolder.readContainer,
                aboutViewHolder.twitterLayout,
                aboutViewHolder.addressLayout,
                aboutViewHolder.facebookLayout,
                aboutViewHolder.instagramLayout,
                aboutViewHolder.poiCommonButtonLayout
        });

        // The types row is hidden when the POI has no subtypes or when the preference turns
        // subtypes off.
        if(poi.getSubTypeListString().isEmpty() || !PreferencesFactory.getActiveAppPreferences().shouldShowPoiDetailSubtypes()){
            aboutSection.findViewById(R.id.poi_detail_about_types_container).setVisibility(View.GONE);
        }else{
            aboutSection.findViewById(R.id.poi_detail_about_types_container).setVisibility(View.VISIBLE);
            TextView subTypes = (TextView) aboutSection.findViewById(R.id.poi_detail_about_types_text);
            subTypes.setText(poi.getSubTypeListString());
        }

        // Description
        String stDescription = poi.getDescription();

        // A description counts as empty when it is null, "" or a single space. Anything else is
        // escaped by Utils and loaded into the WebView as HTML, prefixed with an XML declaration.
        if (stDescription != null && !stDescription.equals("") && !stDescription.equals(" ")) {

            // White font in html descriptions is replaced with black so it stays visible.
            stDescription = stDescription.replace("<font color=\"white\">", "<font color=\"black\">");
            String aboutTxt = TextHelper.concatStrings("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>", Utils.escapeHtmlContent(stDescription));
            // Convert to webview
            aboutViewHolder.webviewSel.loadDataWithBaseURL(null, aboutTxt, "text/html", "UTF-8", null);

            canReadMore = false;
        }
        else {
            // With no description the WebView shows the profile_no_description string, and
            // canReadMore stays as it was.
            aboutViewHolder.webviewSel.loadDataWithBaseURL(null, getString(R.string.profile_no_description), "text/html", "UTF-8", null);
        }

        // A null result leaves the address row hidden by the line below.
        MapPinAddress mapPinAddress = ModelQueries.getMapPinAddressFromPoiId(DatabaseFactory.getAppDatabase(), poi.getId());

        aboutViewHolder.addressLayout.setVisibility(View.GONE);
        if (mapPinAddress != null) {
            aboutViewHolder.addressLayout.setVisibility(View.VISIBLE);

            // For address1 "1 Main St", address2 "Suite 2", an empty address3, city "Springfield",
            // state "IL" and zip "62701", the text becomes "1 Main St, Suite 2" then a line break
            // then "Springfield, IL 62701". An empty or null address2 or address3 adds nothing.
            String street = "";
            if (mapPinAddress.getAddress1() != null) {
                street += mapPinAddress.getAddress1();
            }
            if (mapPinAddress.getAddress2() != null && !mapPinAddress.getAddress2().equals("")) {
                street += TextHelper.newBuilder(", ").append(mapPinAddress.getAddress2()).toString();
            }
            if (mapPinAddress.getAddress3() != null && !mapPinAddress.getAddress3().equals("")) {
                street += TextHelper.newBuilder(", ").append(mapPinAddress.getAddress3()).toString();
            }
            street += "\n";
            street += mapPinAddress.getCity();
            street += ", ";
            street += mapPinAddress.getStateAbbr();
            street += " " + mapPinAddress.getZip();

            aboutViewHolder.addressText.setText(street);
            // Tapping the address row calls the inherited onClickAddress with the POI name and
            // coordinates. The address branch in onClick therefore does nothing.
            aboutViewHolder.addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAddress(poi.getName(), poi.getLatitude(), poi.getLongitude());
                }
            });
        }

        // The map row is always hidden
        aboutViewHolder.mapLayout.setVisibility(View.GONE);

        // Website
        if (poi.hasWebsite()) {
            // onClick reads this tag back as the URL it passes to onClickWebsite.
            String url = poi.getWebsite();
            aboutViewHolder.websiteLayout.setTag(url);
        } else {
            aboutViewHolder.websiteLayout.setVisibility(View.GONE);
        }

        // Twitter
        if (poi.hasTwitter()) {
            String twitter = poi.getTwitter();
            // A leading "@" is removed so the tag holds the bare handle. For example, "@shop"
            // gives tag "shop" and label "@shop", and onClickTwitter builds the profile URL from
            // the tag.
            if(twitter.startsWith("@")){
                twitter = twitter.substring(1);
            }
            aboutViewHolder.twitterLayout.setTag(twitter);
            aboutViewHolder.twitterTxt.setText("@"+twitter);
            canReadMore = false;
        } else {
            aboutViewHolder.twitterLayout.setVisibility(View.GONE);
        }


        aboutViewHolder.soundcloudLayout.setVisibility(View.GONE);

        // Facebook
        if (poi.hasFacebook()) {
            String url = poi.getFacebook();
            aboutViewHolder.facebookLayout.setTag(url);
            canReadMore = false;
        }
        else {
            aboutViewHolder.facebookLayout.setVisibility(View.GONE);
        }

        // Instagram
        if (poi.hasInstagram() && !(PreferencesFactory.getActiveAppPreferences().shouldHidePOIInstagram())) {
            String url = poi.getInstagram();
            aboutViewHolder.instagramLayout.setTag(url);
            canReadMore = false;
        }
        else{
            aboutViewHolder.instagramLayout.setVisibility(View.GONE);
        }

        aboutViewHolder.videoLayout.setVisibility(View.GONE);
        aboutViewHolder.spotifyLayout.setVisibility(View.GONE);

        //Common Button
        if (poi.hasCommonButtonUrl() && poi.hasCommonButtonName()) {
            String url = poi.getCommonUrl();
            aboutViewHolder.poiCommonButtonLayout.setTag(url);
            aboutViewHolder.poiCommonButtonTxt.setText(poi.getCommonUrlButtonText());
            canReadMore = false;
            aboutViewHolder.poiCommonButtonLayout.setVisibility(View.VISIBLE);
        }
        else{
            aboutViewHolder.poiCommonButtonLayout.setVisibility(View.GONE);
        }

        // The about section is added after any favorite section, which sets their order on screen.
        addAboutItem(aboutSection);

        // Runs last so that canReadMore has its final value for this bind.
        setupAboutDescription(aboutViewHolder);
    }

    /**
     * Order matters here. setTabs runs first because it sets aboutTabAdded, and the opening tab
     * index comes from an integer resource that differs when a Menu tab exists. The header is then
     * filled in, followed by About and Review content. The menu list comes last.
     */
    public void bindAllData() {
        setTabs(poi);

        if(hasMenuItems){
            chooseTab(getResources().getInteger(R.integer.AP_POI_DETAIL_OPENING_TAB_WITH_MENU));
        }else{
            chooseTab(getResources().getInteger(R.integer.AP_POI_DETAIL_OPENING_TAB));
        }

        setupHeaderTitle(poi.getName());

        // A rating appears in the header only when the global preference is on and the pin type is
        // reviewable. The average is rounded to whole stars, so 3.5 gives 4 and 3.49 gives 3.
        if(PreferencesFactory.getGlobalPreferences().hasRetailHeaderReviewsEnabled() &&  pinTypes.isReviewable()){
            setupHeaderRatings((int) Math.round(poi.getAverageRating()), poi.getReviewCount());
        }

        String location = poi.getLocation();

        // A location of (0, 0) counts as no location
        LatLng nullLocation = new LatLng(0.0, 0.0);
        boolean hasValidLocation = (poi.getLatLng() != null && !poi.getLatLng().equals(nullLocation));

        // The location is tappable (second argument true) only when the POI has a nonzero
        // preferred map id and real coordinates. In that case an empty location text falls back to
        // the see_on_map string.
        if (poi.getPreferredMapId() == 0 || !hasValidLocation) {
            setupHeaderLocation(location, false);
        }
        else {
            if (location == null || location.isEmpty()) {
                location = getString(R.string.see_on_map);
            }
            setupHeaderLocation(location, true);
        }

        ImageLoader.loadImageWithPlaceholder(getActivity(), poi.getBigImageUrl(), getProfileImageView(), R.drawable.profile_default_header_bg);

        // Binds About and Review content only while the About layout has no children yet, so a
        // repeated call does not add duplicate rows.
        if(aboutTabAdded && getAboutLayout().getChildCount() == 0){

            // The review section is created inside this block, so even a reviewable POI gets it
            // only along with the About content.
            if(pinTypes.isReviewable()){
                bindReviewLayout();
            }
            if(aboutTabAdded){
                bindAboutData();
            }

        }

        if(hasMenuItems){
            bindMenuListData(false);
        }
    }

    /**
     * Builds menu rows eagerly. It asks the adapter for every view with getView and appends each
     * one to the menu layout, so all rows exist at once.
     */
    public void bindMenuListData(boolean pullToRefresh) {
        List<MapPinItems> mapPinItems;

        MapPinItemsDataSet mapPinItemsDataSet = MapPinItemsDataSet.make(mapPinItemIds);
        mapPinItems = mapPinItemsDataSet.mapPinItemsList;

        MapPinItemsAdapter adapter = new MapPinItemsAdapter(getActivity(), mapPinItems, getFragmentManager(), myMenuEnabled);
        // If the user has already reviewed a menu item, the tap opens their saved review.
        // Otherwise it opens the write-review dialog for that item.
        adapter.setOnReviewClickListener(new MapPinItemsAdapter.OnReviewClickListener() {
            @Override
            public void onReviewClick(long mapPinItemId) {
                MapPinItemSaved mapPinItemSaved = new MapPinItemSaved(mapPinItemId);
                if (mapPinItemSaved.isReviewed()) {
                    ViewMyReviewDialog dialogFragment = ViewMyReviewDialog.newInstance(mapPinItemSaved.getId(),
                            Model.ModelType.MAP_PIN_ITEM);
                    dialogFragment.show(POIDetailFragment.this.getFragmentManager(), null);
                }
                else {
                    onClickWriteMenuItemReview(mapPinItemId);
                }
            }
        });

        final int mapPinCount =  adapter.getCount();

        View view;
        LinearLayout linearLayout;

        // Three items produce item, separator, item, separator, item: five children, with no
        // separator after the last item.
        for ( int i = 0; i < mapPinCount; i++ ){
            view = adapter.getView(i, null, getMenuLayout());
            addMenuItem(view);

            // Separator between items, none after the last one.
            if((i+1)<mapPinCount){
                linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.poi_detail_menu_item_separator, null);
                addMenuItem(linearLayout);
            }
        }

    }

    // bind event data
    public void bindReviewData() {
        int color = 0;
        LinearLayout layout = (LinearLayout) getReviewLayout().findViewById(R.id.profile_written_review_container);
        for (ReviewModel rev : reviews) {

            // Reviews whose text is null or the literal string "null" in any case are skipped and
            // get no row.
            if (rev.getReviewText()!=null && !rev.getReviewText().equalsIgnoreCase("null")) {
                RelativeLayout itemContainer = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.vendor_detail_review_item, null);
                ReviewItemHolder holder = new ReviewItemHolder(itemContainer);
                itemContainer.setTag(holder);

                // The title is hidden when it is null or reads "null" after trimming.
                if (rev.getTitle() == null || rev.getTitle().trim().equalsIgnoreCase("null")) {
                    holder.title.setVisibility(View.GONE);
                }
                else {
                    holder.title.setText(rev.getTitle().trim());
                }

                holder.text.setText(rev.getReviewText().trim());
                holder.date.setText(Utils.getReviewTime(rev.getReviewDateTime()));
                holder.stars.setRating(rev.getRating());

                // color counts only the rows actually added, so rows alternate between two shades
                // even when some reviews are skipped.
                if (color % 2 == 0) {
                    itemContainer.setBackgroundColor(Color.parseColor("#ECECEC"));
                } else {
                    itemContainer.setBackgroundColor(Color.parseColor("#DCDCDC"));
                }

                layout.addView(itemContainer);
                color++;
            }
        }

        // These views come from the review section that bindReviewLayout added. onClickAddToMenu
        // uses these fields, so they are null until this method has run.
        addToMenuLayout =  (LinearLayout) getActivity().findViewById(R.id.poi_detail_add_to_menu);
        addToMenuImage = (FestImageView) getActivity().findViewById(R.id.poi_detail_add_to_menu_img);
        addToMenuText = (FestTextView) getActivity().findViewById(R.id.poi_detail_add_to_menu_txt);

        addToMenuLayout.setVisibility(View.GONE);

        POISaved poiSaved = new POISaved(poi.getId());
        // A POI the user has reviewed shows the view-review label with a pencil icon instead of
        // the menu add/remove label.
        if(poiSaved.isReviewed()){
            addToMenuText.setText(R.string.my_menu_view);
            addToMenuImage.setImageResource(R.drawable.pencil_ic_small);
        }else{
            if(poiSaved.isUserMenu()){
                if(poiSaved.isUserMenu()){
                    addToMenuText.setText(R.string.my_menu_remove_btn_txt);
                    addToMenuImage.setImageResource(R.drawable.minus_ic_small);
                }else{
                    addToMenuText.setText(R.string.my_menu_add_btn_txt);
                    addToMenuImage.setImageResource(R.drawable.plus_ic_small);
                }
            }
        }
    }

    /**
     * Inflates the review section and routes its write-review and add-to-menu views to onClick.
     * bindReviewData later fills its written-review container.
     */
    public void bindReviewLayout() {
        ViewGroup reviewSection = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.profile_detail_review, null);
        registerForClickListener(this, reviewSection, new int[]{
                R.id.artist_detail_review_website_container,
                R.id.poi_detail_add_to_menu
        });
        addReviewItem(reviewSection);
    }

    /**
     * Copies into a new list, in the same order, the reviews whose text is not the literal string
     * "null" in any case. The list passed in is not changed.
     */
    public ArrayList<VendorReview> deleteBlankReviews(List<VendorReview> reviews) {
        ArrayList<VendorReview> fullReviews = new ArrayList<>();
        String currReview;
        for (int i = 0; i < reviews.size(); i++) {
            currReview = reviews.get(i).getReviewText();
            if (!currReview.equalsIgnoreCase(null) && !currReview.equalsIgnoreCase("null"))
                fullReviews.add(reviews.get(i));
        }
        return fullReviews;
    }

    /**
     * Sorts by review time, newest first. Times 100, 300 and 200 end up as 300, 200, 100, and
     * because Collections.sort is stable, equal times keep the order the query returned.
     */
    public void loadReviews() {
        reviews = ModelQueries.getReviewsByPOI(DatabaseFactory.getAppDatabase(), poi.getId());
        Collections.sort(reviews, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ReviewModel l = (ReviewModel) lhs;
                ReviewModel r = (ReviewModel) rhs;
                return l.getReviewDateTime() < r.getReviewDateTime() ? 1 : l
                        .getReviewDateTime() > r.getReviewDateTime() ? -1 : 0;
            }
        });
    }

    /**
     * Chooses the action by the tapped view's id. Ids handled nowhere in this method fall through
     * to ProfileFragment.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        // About section
        if (id == R.id.artist_detail_about_address_container) {
            // The address row has its own click listener.
        } else if (id == R.id.artist_detail_about_read_container) {
            onClickReadMore(canReadMore);
        } else if (id == R.id.artist_detail_about_twitter_container) {
            trackSocialEvent("Twitter");
            onClickTwitter((String) v.getTag());
        } else if (id == R.id.artist_detail_about_website_container ||
                id == R.id.artist_detail_about_facebook_container ||
                id == R.id.artist_detail_about_instagram_container ) {

            // Each of these three rows logs its own platform label, and then all of them open the
            // URL held in the view tag.
            if(id == R.id.artist_detail_about_website_container){
                trackSocialEvent("Website");
            }
            if(id == R.id.artist_detail_about_facebook_container){
                trackSocialEvent("Facebook");
            }
            if(id == R.id.artist_detail_about_instagram_container){
                trackSocialEvent("Instagram");
            }

            onClickWebsite((String) v.getTag());

        } else if (id == R.id.artist_detail_review_website_container) {
            onClickWriteReview();
        }
        else if (id == R.id.poi_detail_add_to_menu) {
            onClickAddToMenu();
        }
        else if(id == R.id.artist_detail_about_common_poi_button_container){
            // Logs the POI name, button label and URL, then opens the URL in WebActivity with the
            // button label as the title. Everything goes through the tapped view's context.
            Bundle eventInfo = new Bundle();
            eventInfo.putString(v.getContext().getString(R.string.analytics_param_key_category)
                    , v.getContext().getString(R.string.analytics_param_value_poi));
            eventInfo.putString(v.getContext().getString(R.string.analytics_param_key_poiname)
                    , poi.getName());
            eventInfo.putString(v.getContext().getString(R.string.analytics_param_key_buttonname)
                    , poi.getCommonUrlButtonText());
            eventInfo.putString(v.getContext().getString(R.string.analytics_param_key_buttonurl)
                    , poi.getCommonUrl());

            AnalyticsManagerVersion4.trackEvent(v.getContext(),
                    v.getContext().getString(R.string.analytics_event_commonbutton), eventInfo);

            // Go to webview
            Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
            intent.putExtra("webview_url", poi.getCommonUrl());
            intent.putExtra("title_string", poi.getCommonUrlButtonText());
            v.getContext().startActivity(intent);
        }
        else {
            super.onClick(v);
        }
    }

    /**
     * A reviewed POI opens the saved review. Otherwise the My Menu membership is toggled and the
     * button is relabelled to show the new state. The add-to-menu fields must already be set by
     * bindReviewData.
     */
    public void onClickAddToMenu() {
        POISaved poiSaved = new POISaved(poi.getId());
        if (poiSaved.isReviewed()) {
            onClickViewReview(poi.getId(), Model.ModelType.POI);
        }
        else {
            poiSaved.toggleUserMenu();
            if(poiSaved.isUserMenu()){
                addToMenuText.setText(R.string.my_menu_remove_btn_txt);
                addToMenuImage.setVisibility(View.VISIBLE);
                addToMenuImage.setImageResource(R.drawable.minus_ic_small);
            }else{
                addToMenuText.setText(R.string.my_menu_add_btn_txt);
                addToMenuLayout.setVisibility(View.VISIBLE);
                addToMenuImage.setImageResource(R.drawable.plus_ic_small);
            }
        }
    }

    @Override
    public void onClickMap() {
        // MapActivity receives the POI's preferred map id, pin type "POI" and the POI id, so it
        // can find this pin on that map.
        Intent intentMapActivity = new Intent(getContext(), MapActivity.class);

        Bundle bundle = new Bundle();
        long preferredMapId = poi.getPreferredMapId();
        bundle.putLong("map_id", preferredMapId);
        bundle.putString("pin_type", "POI");
        bundle.putLong("pin_id", poi.getId());

        intentMapActivity.putExtras(bundle);

        getContext().startActivity(intentMapActivity);
    }

    @Override
    public void onClickShare() {
        // The share sheet is opened before the share event is logged, so the event is logged
        // whether or not the user completes the share.
        new Share().shareModel(getContext(), poi);

        Bundle bundle = new Bundle();

        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_poi));
        bundle.putString(getString(R.string.analytics_param_key_name), poi.getName());
        AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_share), bundle);
    }

    public void onClickTwitter( String twitter ) {
        twitter = TextHelper.concatStrings("https://www.twitter.com/", twitter);
        final Intent intentWebActivity = new Intent(getActivity(), WebActivity.class);
        intentWebActivity.putExtra("webview_url", twitter);
        startActivity(intentWebActivity);
    }

    public void onClickViewReview(long id, Model.ModelType modelType) {
        ViewMyReviewDialog dialogFragment = ViewMyReviewDialog.newInstance(id, modelType);
        dialogFragment.show(getFragmentManager(), null);
    }

    public void onClickWebsite( String website ) {
        final Intent intentWebActivity = new Intent(getActivity(), WebActivity.class);
        intentWebActivity.putExtra("webview_url", website);
        startActivity(intentWebActivity);
    }

    public void onClickWriteMenuItemReview(long mapPinItemId) {

        MapPinItems pinItem;

        // If the menu item cannot be loaded, the method returns quietly and no dialog is shown.
        try {
            pinItem = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, mapPinItemId);
        }
        catch(Exception e){
            return;
        }

        ReviewDialogFragment dialogFragment = ReviewDialogFragment.newMenuItemInstance(pinItem);
        dialogFragment.show(getFragmentManager(), null);
    }

    public void onClickWriteReview() {
        // The review dialog gets both the POI id and its name.
        ReviewPOIDialogFragment dialogFragment = ReviewPOIDialogFragment.newInstance(poi.getId(), poi.getName());
        dialogFragment.show(getFragmentManager(), null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // poi is null when the lookup in onViewCreated failed, and in that case no screen view is
        // sent.
        if (poi != null) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_poi_detail), poi.getName());
        }
    }

    @Override
    @TargetApi(16)
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        long poiId = bundle.getLong(POI_ID);

        // Only the POI id and the My Menu flag are read from the arguments here.
        myMenuEnabled = bundle.getBoolean(MY_MENU);

        // Model lookups can throw; the exception is printed and view setup stops there, because
        // everything after this block reads both poi and pinTypes.
        try {

            // Which form of requestModel is used depends on the global favoriting preference.
            if(PreferencesFactory.getGlobalPreferences().isPOIFavoritingEnabled()){
                this.poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, poiId, false);
            }else{
                this.poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, poiId);
            }

            // The pin type is found through the POI's type id in the app database rather than
            // through the POI object.
            long poiTypeId = ModelQueries.getPOITypeIdFromPOIId(DatabaseFactory.getAppDatabase(), poiId);

            pinTypes = (MapPinTypes) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_TYPE, poiTypeId);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }

        this.progressMessage = getString(R.string.pull_to_refresh_pull_label);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // ReviewFetcher takes an array of ids, and here it holds just this POI's id.
        Long[] POIId = {poi.getId()};

        Utils.executeSafely(new ReviewFetcher(new ReviewFetcher.ReviewCallback() {
            @Override
            public void finished() {
                // Reviews are loaded and bound only for reviewable pin types, and bound only while
                // the fragment is still attached, because bindReviewData reads views through
                // getActivity.
                if (pinTypes.isReviewable()) {
                    loadReviews();
                    if (POIDetailFragment.this.getActivity() != null) {
                        bindReviewData();
                    }
                }
            }
        }), POIId);

        // setupView runs only when both model lookups succeeded, since the catch block returns
        // before this point.
        setupView();
    }

    /**
     * Collects a TabDataSet for each tab (id 3 for Menu, 0 for About, 2 for Reviews), each with a
     * sort order from the preferences. sortTabs reorders them, and their names in that order are
     * passed to setupProfileTabs. About is added in every case, so a POI with menu items and a
     * reviewable type gets three tabs and one with neither gets only About.
     */
    public void setTabs(POI poi) {
        ArrayList<TabDataSet> dataSets = new ArrayList<>();

        if(hasMenuItems){
            TabDataSet menuTabDataSet = new TabDataSet(3, mProfileMenu, getSortOrder(AppPreferences.ProfileTab.POI_MENU));
            dataSets.add(menuTabDataSet);
        }

        TabDataSet artistTabDataSet = new TabDataSet(0, mProfileAbout, getSortOrder(AppPreferences.ProfileTab.POI_ABOUT));
        dataSets.add(artistTabDataSet);
        aboutTabAdded = true;

        if(pinTypes.isReviewable()){
            TabDataSet reviewTabDataSet = new TabDataSet(2, mProfileReviews, getSortOrder(AppPreferences.ProfileTab.POI_REVIEW));
            dataSets.add(reviewTabDataSet);
        }

        sortTabs(dataSets);

        ArrayList<String> tabs = new ArrayList<>();
        for (TabDataSet tabDataSet : dataSets) {
            tabs.add(tabDataSet.name);
        }

        setupProfileTabs(tabs);
    }

    public void setupView() {

        // If the fragment has no activity, it returns before touching the database or the views.
        if(getActivity()==null){
            return;
        }

        // Asks the activity to rebuild its options menu now that poi is set.
        getActivity().supportInvalidateOptionsMenu();

        mapPinItemIds = ModelQueries.getAllMapPinItemIdsByPOIId(DatabaseFactory.getAppDatabase(), poi.getId());

        // hasMenuItems is only ever set to true here. Whether the Menu tab exists and which tab
        // opens first both depend on it.
        if(mapPinItemIds.size()>0){
            hasMenuItems = true;
        }

        bindAllData();
        setMinScrollHeight();
    }

    /**
     * Holds the title, date, text and rating views of one review row. bindReviewData stores it as
     * that row's tag.
     */
    public static class ReviewItemHolder {
        public final TextView title;
        public final TextView date;
        public final TextView text;
        public final RatingHolder stars;

        public ReviewItemHolder(View view) {
            title = (TextView) view.findViewById(R.id.reviewed_title);
            date = (TextView) view.findViewById(R.id.reviewed_date);
            text = (TextView) view.findViewById(R.id.reviewed_text);
            stars = (RatingHolder) view.findViewById(R.id.reviewed_stars);
        }
    }

}
