/*
 * Base fragment for a profile screen with a collapsing header, a bar of up to four tabs and a
 * ViewFlipper that shows one content layout per tab. Subclasses decide sharing, liking, map
 * handling and the like action through the abstract hooks and onClickLike, and fill the tab
 * layouts through the add*Item methods. The same int ids tag both the tab views built in
 * setupProfileTabs and the content layouts tagged in onViewCreated, and chooseTab matches on those
 * tags to flip the content and restyle the bar. onViewCreated must run before the setup and add
 * methods, since it looks up the views they touch and creates the tabViews list and the
 * CompositeDisposable that onDestroy disposes.
 */
package com.bridania.master.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.CustomTypefaceSpan;
import com.bridania.master.view.FestTextView;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class ProfileFragment extends BaseFragment {
    public static final String TAG = ProfileFragment.class.getSimpleName();

    // Tab ids, also used as the tags of the tab views and their content layouts
    public static final int PROFILE_ABOUT = 0,
            PROFILE_SCHEDULE = 1,
            PROFILE_REVIEWS = 2,
            PROFILE_MENU = 3;

    /**
     * Holds one child per tab content layout; chooseTab picks the shown child by comparing each
     * child's tag with a tab id.
     */
    public ViewFlipper infoFlipper;
    public CollapsingToolbarLayout collapsingToolbar;
    public LinearLayout tabBar, aboutLayout, scheduleLayout, reviewLayout, menuLayout;
    public RelativeLayout aboutTab, scheduleTab, reviewTab, menuTab, likesContainer;
    /**
     * Filled by setupProfileTabs with only those tab views whose title matched a known tab;
     * chooseTab walks this list to restyle the bar.
     */
    public ArrayList<ViewGroup> tabViews;
    public String mProfileAbout;
    public String mProfileSchedule;
    public String mProfileReviews;
    public String mProfileMenu;
    public int mSelTab;
    public RelativeLayout aboutTabSelected, aboutTabUnselected, scheduleTabSelected, scheduleTabUnselected;

    public RelativeLayout reviewTabSelected, reviewTabUnselected, menuTabSelected, menuTabUnselected;

    public FestTextView toolbarTitle;
    public TextView aboutTabName, scheduleTabTitle, reviewTabTitle, menuTabTitle;
    /**
     * Starts as PROFILE_SCHEDULE and is updated by chooseTab; onClickTab uses it to ignore clicks
     * on the tab already shown.
     */
    public int selectedTab = PROFILE_SCHEDULE, tabCount;
    /**
     * Set by refreshHeader and setupHeaderLikes, then read by updateLikeButton to pick the filled
     * or empty like icon.
     */
    public boolean liked;
    /**
     * Pixel size read from a dimension resource in onViewCreated and added into the minimum height
     * in setMinScrollHeight.
     */
    public int scrollOffset;
    public ImageView headerImage, likeButton;

    public TextView openCloseText;
    /**
     * startExpanded comes from global preferences in setupAboutDescription; expand being true
     * means the bio is currently collapsed, so the next tap expands it.
     */
    public boolean startExpanded, expand;
    public View openCloseTextContainer;
    public ProfileWebView openWebview;
    public boolean hasLoaded = false;
    public boolean isEventRequest;

    public CompositeDisposable compositeDisposable;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Builds a geo URI that centres on the coordinates and labels the pin with the address, e.g.
     * lat 51.5, longT -0.12 and "Hall" give "geo:51.5,-0.12?q=51.5,-0.12(Hall)", then hands it to
     * any app that handles ACTION_VIEW.
     */
    public void onClickAddress(String address, double lat, double longT) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:"+lat+","+longT + "?q=" + lat + "," + longT + "(" + address + ")"));
        startActivity(intent);
    }

    /**
     * Does nothing when link is true. Otherwise, if the bio does not start expanded, it toggles
     * the web view between its full content height and a fixed 315 pixels; if it starts expanded,
     * only the label text and the expand flag toggle and the height stays as it is.
     */
    public void onClickReadMore(boolean link) {
        if(!link) {
            if (!startExpanded) {
                if (expand) {
                    // Setting the height on the existing params object does not trigger a new
                    // layout by itself, so the params are set back on the view to apply the
                    // change.
                    openWebview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    openWebview.setLayoutParams(openWebview.getLayoutParams());
                    openCloseText.setText(getString(R.string.artist_read_less));
                    expand = false;
                }else {
                    openWebview.getLayoutParams().height = 315;
                    openWebview.setLayoutParams(openWebview.getLayoutParams());
                    openCloseText.setText(getString(R.string.artist_read_more));
                    expand = true;
                }
            }else{
                if(expand) {
                    openCloseText.setText(getString(R.string.artist_read_less));
                    expand = false;
                }else {
                    openCloseText.setText(getString(R.string.artist_read_more));
                    expand = true;
                }
            }
        }
    }

    /**
     * Hides the whole likes container when the subclass disallows liking; otherwise shows it and
     * picks the icon from the liked flag.
     */
    public final void updateLikeButton() {
        if (canLike()) {
            likesContainer.setVisibility(View.VISIBLE);
            if (liked) {
                likeButton.setImageResource(R.drawable.artist_like_btn_s);
            } else {
                likeButton.setImageResource(R.drawable.artist_like_btn_u);
            }
        } else {
            likesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * First flips the ViewFlipper to the child tagged with index, then walks the tab views so that
     * exactly the matching tab shows its selected bar and selected text style while the others
     * show the unselected look. If no flipper child carries the tag, the content stays where it
     * was, but the bar is still restyled and selectedTab still becomes index.
     */
    public void chooseTab(int index) {

        for (int i = 0; i < infoFlipper.getChildCount(); i++) {

            new StringBuilder("Child tag: ").append(infoFlipper.getChildAt(i).getTag()).toString();

            // The tag is boxed and the index autoboxed, so equals is true only when both are
            // Integers of the same value; a child with a null tag would make this call throw.
            if (infoFlipper.getChildAt(i).getTag().equals(index)) {
                // Made visible before being displayed in case a subclass hid the layout while it
                // had no content.
                infoFlipper.getChildAt(i).setVisibility(View.VISIBLE);
                infoFlipper.setDisplayedChild(i);
                selectedTab = index;
                break;
            }
        }

        // Only tabs created in setupProfileTabs are in the list, so the selected or unselected
        // fields used in a branch are set whenever that branch runs.
        for (ViewGroup v : tabViews) {
            if (v.getTag().equals(PROFILE_SCHEDULE)) {
                if (index == PROFILE_SCHEDULE) {
                    scheduleTabSelected.setVisibility(View.VISIBLE);
                    scheduleTabUnselected.setVisibility(View.GONE);
                    scheduleTabTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    // INVISIBLE rather than GONE keeps the selection bar's space, so the tab
                    // height does not change when the selection moves.
                    scheduleTabSelected.setVisibility(View.INVISIBLE);
                    scheduleTabUnselected.setVisibility(View.VISIBLE);
                    scheduleTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            } else if (v.getTag().equals(PROFILE_ABOUT)) {
                if (index == PROFILE_ABOUT) {
                    aboutTabSelected.setVisibility(View.VISIBLE);
                    aboutTabUnselected.setVisibility(View.GONE);
                    aboutTabName.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    aboutTabSelected.setVisibility(View.INVISIBLE);
                    aboutTabUnselected.setVisibility(View.VISIBLE);
                    aboutTabName.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            } else if (v.getTag().equals(PROFILE_REVIEWS)) {
                if (index == PROFILE_REVIEWS) {
                    reviewTabSelected.setVisibility(View.VISIBLE);
                    reviewTabUnselected.setVisibility(View.GONE);
                    reviewTabTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    reviewTabSelected.setVisibility(View.INVISIBLE);
                    reviewTabUnselected.setVisibility(View.VISIBLE);
                    reviewTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            } else if (v.getTag().equals(PROFILE_MENU)) {
                if (index == PROFILE_MENU) {
                    menuTabSelected.setVisibility(View.VISIBLE);
                    menuTabUnselected.setVisibility(View.GONE);
                    menuTabTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    menuTabSelected.setVisibility(View.INVISIBLE);
                    menuTabUnselected.setVisibility(View.VISIBLE);
                    menuTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            }
        }

        selectedTab = index;
    }

    /**
     * Only the like button is handled here; every other click goes to the base class's handler.
     */
    @Override
    public void onClick(View v) {

        final int id = v.getId();

        if (id == R.id.profile_like_button) {
            onClickLike();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Empty hook that subclasses override to act on a tap of the like button.
     */
    public void onClickLike() {}

    /**
     * Skips the restyle and flip when the tapped tab is already the selected one.
     */
    public void onClickTab(int tab) {

        if (tab != selectedTab) {
            chooseTab(tab);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options menu is requested on every create, because the flag is not kept in the
        // fragment's saved state.
        this.setHasOptionsMenu(true);
    }

    /**
     * The share item is removed whenever canShare returns false, so each rebuild of the menu, such
     * as the one requested from refreshHeader and setupHeaderLikes, checks canShare again.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.profile_menu, menu);

        if (!canShare()) {
            menu.removeItem(R.id.menu_share);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.profile_parent_activity, container, false);
    }

    /**
     * The disposable holder is created in onViewCreated and may still be null if the view was
     * never created, hence the null check before disposing.
     */
    @Override
    public void onDestroy() {

        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Consumes the share item by returning true so it is not passed on; any other item goes to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_share) {
            onClickShare();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh holder is made for each view creation; subclasses can add their subscriptions to
        // it and onDestroy disposes them together.
        compositeDisposable = new CompositeDisposable();

        // These localized tab names are matched against the titles given to setupProfileTabs to
        // decide which tab id each title gets.
        mProfileAbout = getString(R.string.artist_about);
        mProfileReviews = getString(R.string.artist_reviews);
        mProfileSchedule = getString(R.string.artist_schedule);
        mProfileMenu = getString(R.string.menu_title);

        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.profile_collapsing_toolbar);

        infoFlipper = (ViewFlipper) view.findViewById(R.id.profile_info_view);
        tabBar = (LinearLayout) view.findViewById(R.id.profile_tab_bar);
        likesContainer = (RelativeLayout) view.findViewById(R.id.profile_header_likes);
        headerImage = (ImageView) view.findViewById(R.id.prof_hdr_image_bg);
        likeButton = (ImageView) view.findViewById(R.id.profile_like_button);

        scheduleLayout = (LinearLayout) view.findViewById(R.id.profile_schedule_container);
        aboutLayout = (LinearLayout) view.findViewById(R.id.profile_about_container);
        reviewLayout = (LinearLayout) view.findViewById(R.id.profile_review_container);
        menuLayout = (LinearLayout) view.findViewById(R.id.profile_menu_container);
        // Tags the content layouts with the tab ids so chooseTab can match flipper children to
        // tabs.
        scheduleLayout.setTag(PROFILE_SCHEDULE);
        aboutLayout.setTag(PROFILE_ABOUT);
        reviewLayout.setTag(PROFILE_REVIEWS);
        menuLayout.setTag(PROFILE_MENU);

        // Installs the profile toolbar as the activity's action bar with an up arrow and an empty
        // built-in title; the visible title is drawn in toolbarTitle by setTitle.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.profile_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        toolbarTitle = (FestTextView) view.findViewById(R.id.toolbar_title);

        // Colour 0 is fully transparent in ARGB, so the collapsing layout's own title never shows
        // in either state and only toolbarTitle is seen.
        collapsingToolbar.setExpandedTitleColor(0);
        collapsingToolbar.setCollapsedTitleTextColor(0);

        scrollOffset = (int)getResources().getDimension(R.dimen.profile_header_scroll_offset);

        tabViews = new ArrayList<ViewGroup>();

        // Registers the like button with the base class's click handling; onClick routes that id
        // to onClickLike.
        int[] clickIDs = new int[]{
                R.id.profile_like_button
        };

        registerForClickListener(clickIDs);
    }

    /**
     * Sets the like count text and the liked flag, asks the activity to rebuild the options menu,
     * then updates the likes visibility and the like button. The count is shown only when the
     * active preferences enable likes and it is not already INVISIBLE, so once hidden it stays
     * hidden through later calls.
     */
    public void refreshHeader(long likes, boolean hasLiked) {

        final int id = R.id.profile_display_container;
        // Needs the fragment view, so this must run between onViewCreated and the view's
        // destruction.
        final View root = getView().findViewById(id);
        final HeaderHolder header = new HeaderHolder(root);

        String likesStr = String.valueOf(likes);
        header.likes.setText(likesStr);
        liked = hasLiked;

        getActivity().supportInvalidateOptionsMenu();

        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && header.likes.getVisibility() != View.INVISIBLE) {
            header.likes.setVisibility(View.VISIBLE);
        } else {
            header.likes.setVisibility(View.INVISIBLE);
        }

        updateLikeButton();
    }

    /**
     * Makes the content area tall enough that the header can fully scroll away even with little
     * content. For example, a 1920 pixel screen, a 600 pixel header, a 100 pixel scroll offset and
     * a 150 pixel tab bar give 1920 - 600 + 100 - 150 = 1270 pixels.
     */
    public void setMinScrollHeight() {

        float no_images_collapsed_height = getResources().getDisplayMetrics().heightPixels - getResources().getDimension(R.dimen.profile_header_display_height);

        int minimum_height = (int)((no_images_collapsed_height+scrollOffset)-getResources().getDimension(R.dimen.profile_tab_bar_height));

        infoFlipper.setMinimumHeight(minimum_height);
    }

    public void setupHeaderTitle(String title) {
        setTitle(title);
    }

    /**
     * Clears the base class title and instead styles the text and puts it in toolbarTitle. The
     * case rule and typeface both come from the actionBarTitleTextStyle style; a missing case
     * attribute reads as 0 and leaves the case as it is, and a missing typeface reads as -1.
     */
    @Override
    public void setTitle(CharSequence title) {

        super.setTitle("");

        int[] attrs = {R.attr.caseType, R.attr.typeface};

        TypedArray styledAttributes = getActivity().obtainStyledAttributes(R.style.actionBarTitleTextStyle, attrs);
        int caseType = styledAttributes.getInt(0, 0);
        int typefaceStyle = styledAttributes.getInt(1, -1);
        // The typed array is recycled as soon as both values are read, since it must not be used
        // after recycle.
        styledAttributes.recycle();

        switch (caseType) {

            case 1:
                // uppercase
                title = title.toString().toUpperCase(Locale.getDefault());
                break;

            case 2:
                // lowercase
                title = title.toString().toLowerCase(Locale.getDefault());
                break;

            default:
                // nocase
                break;
        }

        // If a typeface is found, the whole title is wrapped in one span covering index 0 to its
        // length; otherwise the plain, possibly case-changed title is shown.
        CustomTypeface typeface = CustomTypeface.getTypeface(typefaceStyle);

        if (typeface != null) {

            SpannableString newTitle = new SpannableString(title);

            newTitle.setSpan(new CustomTypefaceSpan(getActivity(), typeface), 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            title = newTitle;
        }

        toolbarTitle.setText(title);
    }

    /**
     * Does nothing if the fragment has no view yet, and leaves the header untouched when the
     * address is null or empty. With an address it shows the text and divider, and when hasLink is
     * true it shows the arrow and makes the location area call onClickMap.
     */
    public void setupHeaderLocation(String address, boolean hasLink) {

        if (getView() == null) {
            return;
        }

        final int id = R.id.header_title_area;
        final View root = getView().findViewById(id);
        // The lookups resolve within the title area, so holder fields whose views sit outside it
        // come back null; only the location fields are used here.
        final HeaderHolder header = new HeaderHolder(root);

        if (address != null && !address.isEmpty()) {

            header.location.setText(address);

            header.divider.setVisibility(View.VISIBLE);
            header.location.setVisibility(View.VISIBLE);

            if (hasLink) {

                header.locationArrow.setVisibility(View.VISIBLE);
                header.locationContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickMap();
                    }
                });

            } else {
                header.locationArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same steps as refreshHeader: update the count and liked flag, rebuild the menu, set the
     * count's visibility, and refresh the like button.
     */
    public void setupHeaderLikes(long likes, boolean hasLiked) {

        final int id = R.id.profile_display_container;
        final View root = getView().findViewById(id);
        final HeaderHolder header = new HeaderHolder(root);

        String likesStr = String.valueOf(likes);
        header.likes.setText(likesStr);
        liked = hasLiked;

        getActivity().supportInvalidateOptionsMenu();

        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && header.likes.getVisibility() != View.INVISIBLE) {
            header.likes.setVisibility(View.VISIBLE);
        } else {
            header.likes.setVisibility(View.INVISIBLE);
        }

        updateLikeButton();
    }

    /**
     * Shows the ratings area and sets the rating value. The label uses the singular review string
     * only for exactly one rating, e.g. 1 gives "1 " plus the singular, while 0 or 5 give the
     * count plus the plural.
     */
    public void setupHeaderRatings(int rating, int numRatings) {

        final int id = R.id.profile_display_container;
        final View root = getView().findViewById(id);
        final HeaderHolder header = new HeaderHolder(root);

        header.ratingContainer.setVisibility(View.VISIBLE);
        header.rating.setRating(rating);
        if (numRatings == 1) {
            header.ratingLbl.setText(new StringBuilder("1 ").append(getActivity().getString(R.string.artist_review)).toString());
        } else {
            header.ratingLbl.setText(String.valueOf(numRatings) + " " + getActivity().getString(R.string.artist_reviews));
        }
    }

    /**
     * Rebuilds the tab bar from the given titles. An empty or null list hides the whole tab bar
     * container and returns before getTabWidth can divide by zero. Each title becomes a tab of
     * equal width; schedule, reviews and menu titles match their localized names ignoring case,
     * while the about tab matches any title that contains the about name, case sensitive.
     */
    public void setupProfileTabs(ArrayList<String> tabTitles) {
        if (tabTitles == null || tabTitles.size() == 0) {
            ((LinearLayout)getView().findViewById(R.id.tab_bar_container)).setVisibility(View.GONE);
            return;
        }

        // Only the views in the bar are removed here; tabViews keeps whatever was added before.
        tabBar.removeAllViews();

        tabCount = tabTitles.size();
        // One params object is shared by every tab added below, each tab taking screen width
        // divided by the number of titles.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getTabWidth(tabCount), RelativeLayout.LayoutParams.MATCH_PARENT);

        for (String title : tabTitles) {

            final View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_tab_item, null);

            RelativeLayout selected = (RelativeLayout) tabView.findViewById(R.id.prof_tab_bar_s);
            // The selected bar takes the active app's accent colour on every tab, and chooseTab
            // shows or hides it.
            selected.setBackgroundColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());

            RelativeLayout unselected = (RelativeLayout) tabView.findViewById(R.id.prof_tab_bar_u);
            TextView tabTitle = (TextView) tabView.findViewById(R.id.prof_tab_title);
            tabTitle.setText(title);

            // Titles that match none of the four names are still added to the bar but get no tag
            // and no entry in tabViews.
            if (title.equalsIgnoreCase(mProfileSchedule)) {
                tabView.setTag(PROFILE_SCHEDULE);
                scheduleTab = (RelativeLayout) tabView;
                scheduleTabSelected = selected;
                scheduleTabUnselected = unselected;
                scheduleTabTitle = tabTitle;
                tabViews.add(scheduleTab);
            } else if (title.contains(mProfileAbout)) {
                tabView.setTag(PROFILE_ABOUT);
                aboutTab = (RelativeLayout) tabView;
                aboutTabSelected = selected;
                aboutTabUnselected = unselected;
                aboutTabName = tabTitle;
                tabViews.add(aboutTab);
            } else if (title.equalsIgnoreCase(mProfileReviews)) {
                tabView.setTag(PROFILE_REVIEWS);
                reviewTab = (RelativeLayout) tabView;
                reviewTabSelected = selected;
                reviewTabUnselected = unselected;
                reviewTabTitle = tabTitle;
                tabViews.add(reviewTab);
            } else if (title.equalsIgnoreCase(mProfileMenu)) {
                tabView.setTag(PROFILE_MENU);
                menuTab = (RelativeLayout) tabView;
                menuTabSelected = selected;
                menuTabUnselected = unselected;
                menuTabTitle = tabTitle;
                tabViews.add(menuTab);
            }

            scheduleLayout.setTag(PROFILE_SCHEDULE);
            aboutLayout.setTag(PROFILE_ABOUT);
            reviewLayout.setTag(PROFILE_REVIEWS);
            menuLayout.setTag(PROFILE_MENU);

            // The listener reads the tab id from the view's tag when tapped, so it follows the tag
            // set above.
            tabView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int tab;
                    tab = (Integer) tabView.getTag();
                    onClickTab(tab);
                }
            });

            tabBar.addView(tabView, layoutParams);
        }
    }

    /**
     * Stores the bio web view, read more text and container in fields so onClickReadMore and the
     * layout listener act on the same views, and reads startExpanded from global preferences
     * first. JavaScript is enabled on the bio web view before content is loaded into it.
     */
    public void setupAboutDescription(final AboutViewHolder holder){

        final String READ_MORE = getString(R.string.artist_read_more);

        startExpanded = PreferencesFactory.getGlobalPreferences().hasProfileBioExpandedEnabled();
        openWebview = holder.webviewSel;
        openCloseText = holder.readMoreTxt;
        openCloseTextContainer = holder.readContainer;
        holder.webviewSel.getSettings().setJavaScriptEnabled(true);
        final LinearLayout rootView = holder.rootLayout;

        // Decides after layout whether the read more control is needed
        openWebview.getViewTreeObserver().addOnGlobalLayoutListener(new WebViewLayoutListener(this, READ_MORE, rootView));
    }

    /**
     * Reads the sort value for a tab type from the active app preferences; sortTabs orders tabs by
     * such values, lowest first.
     */
    public int getSortOrder(AppPreferences.ProfileTab type) {
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        return prefs.getProfileTabSort(type);
    }

    /**
     * The view must not already have a parent, since ViewGroup.addView throws when it does; menu
     * and schedule items are detached first, about items are not.
     */
    public void addAboutItem(final View aboutItem) {
        aboutLayout.addView(aboutItem);
    }

    /**
     * Detaching from any current parent first lets the same view be moved here again without
     * addView throwing.
     */
    public void addMenuItem(final View v) {
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }

        menuLayout.addView(v);
    }

    public void addScheduleItem(final View scheduleItem) {

        if (scheduleItem.getParent() != null) {
            ((ViewGroup) scheduleItem.getParent()).removeView(scheduleItem);
        }

        scheduleLayout.addView(scheduleItem);
    }

    /**
     * Like addAboutItem, the review view must have no parent when passed in.
     */
    public void addReviewItem(final View reviewItem) {
        reviewLayout.addView(reviewItem);
    }

    public ImageView getProfileImageView() {
        return headerImage;
    }

    /**
     * Splits the screen's pixel width evenly with integer division, e.g. 1080 pixels over 3 tabs
     * gives 360 each; the remainder is dropped, and a count of 0 would throw.
     */
    public int getTabWidth(int tabCount) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels / tabCount;
    }

    /**
     * Returns the flipper that holds the tab contents, despite the method name.
     */
    public ViewFlipper getViewPager() {
        return infoFlipper;
    }

    public ViewGroup getAboutLayout() {
        return aboutLayout;
    }

    public ViewGroup getScheduleLayout() {
        return scheduleLayout;
    }

    public ViewGroup getMenuLayout() {return menuLayout;}

    public ViewGroup getReviewLayout() {
        return reviewLayout;
    }

    /**
     * Decides whether the share item stays in the options menu.
     */
    public abstract boolean canShare();

    /**
     * Decides whether the likes container and like button are shown at all.
     */
    public abstract boolean canLike();

    public abstract void onClickShare();
    public abstract void onClickMap();
    public abstract String getAnalyticModelName();

    /**
     * Looks up all About tab views from one root once so the setup code can use plain fields; any
     * id missing from the root leaves its field null.
     */
    public static class AboutViewHolder {

        public final LinearLayout rootLayout, emptyLayout;
        public final ImageView mapImage;
        public final TextView mapText;
        public final ProfileWebView webviewSel;
        public final RelativeLayout mapLayout, readContainer;
        public final TextView readMoreTxt;
        public final RelativeLayout soundcloudLayout;
        public final ImageView soundcloudImg;
        public final TextView soundcloudTxt;
        public final RelativeLayout spotifyLayout;
        public final ImageView spotifyImg;
        public final TextView spotifyTxt;
        public final RelativeLayout videoLayout;
        public final ImageView videoImg;
        public final TextView videoTxt;
        public final RelativeLayout twitterLayout;
        public final ImageView twitterImg;
        public final TextView twitterTxt;
        public final RelativeLayout facebookLayout;
        public final ImageView facebookImg;
        public final TextView facebookTxt;
        public final RelativeLayout websiteLayout;
        public final RelativeLayout poiLayout;
        public final TextView poiText;
        public final RelativeLayout addressLayout;
        public final TextView addressText;
        public final RelativeLayout instagramLayout;
        public final ImageView instagramImg;
        public final TextView instagramTxt;
        public final RelativeLayout musicLayout;
        public final ImageView musicImg;
        public final TextView musicTxt;
        public final RelativeLayout deezerLayout;
        public final TextView poiCommonButtonTxt;
        public final RelativeLayout poiCommonButtonLayout;

        public AboutViewHolder(View root) {

            rootLayout = (LinearLayout) root.findViewById(R.id.artist_detail_about_root);
            emptyLayout = (LinearLayout) root.findViewById(R.id.artist_detail_about_empty_container);
            mapLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_map_container);
            mapImage = (ImageView) root.findViewById(R.id.artist_detail_about_map_img);
            mapText = (TextView) root.findViewById(R.id.artist_detail_about_map_txt);
            webviewSel = (ProfileWebView) root.findViewById(R.id.artist_detail_about_webview_s);
            readMoreTxt = (TextView) root.findViewById(R.id.artist_detail_about_read_more);
            readContainer = (RelativeLayout) root.findViewById(R.id.artist_detail_about_read_container);
            soundcloudLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_soundcloud_container);
            soundcloudImg = (ImageView) root.findViewById(R.id.artist_detail_about_soundcloud_img);
            soundcloudTxt = (TextView) root.findViewById(R.id.artist_detail_about_soundcloud_txt);
            spotifyLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_spotify_container);
            spotifyImg = (ImageView) root.findViewById(R.id.artist_detail_about_spotify_img);
            spotifyTxt = (TextView) root.findViewById(R.id.artist_detail_about_spotify_txt);
            videoLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_video_container);
            videoImg = (ImageView) root.findViewById(R.id.artist_detail_about_video_img);
            videoTxt = (TextView) root.findViewById(R.id.artist_detail_about_video_txt);
            twitterLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_twitter_container);
            twitterImg = (ImageView) root.findViewById(R.id.artist_detail_about_twitter_img);
            twitterTxt = (TextView) root.findViewById(R.id.artist_detail_about_twitter_txt);
            facebookLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_facebook_container);
            facebookImg = (ImageView) root.findViewById(R.id.artist_detail_about_facebook_img);
            facebookTxt = (TextView) root.findViewById(R.id.artist_detail_about_facebook_txt);
            websiteLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_website_container);
            poiLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_poi_container);
            poiText = (TextView) root.findViewById(R.id.artist_detail_about_poi_txt);
            addressLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_address_container);
            addressText = (TextView) root.findViewById(R.id.artist_detail_about_address_txt);
            instagramLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_instagram_container);
            instagramImg = (ImageView) root.findViewById(R.id.artist_detail_about_instagram_img);
            instagramTxt = (TextView) root.findViewById(R.id.artist_detail_about_instagram_txt);
            musicLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_music_container);
            musicImg = (ImageView) root.findViewById(R.id.artist_detail_about_music_img);
            musicTxt = (TextView) root.findViewById(R.id.artist_detail_about_music_txt);
            deezerLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_deezer_container);
            poiCommonButtonTxt = (TextView) root.findViewById(R.id.artist_detail_about_common_poi_button_txt);
            poiCommonButtonLayout = (RelativeLayout) root.findViewById(R.id.artist_detail_about_common_poi_button_container);
        }
    }

    /**
     * Looks up the header views under a given root; each caller makes a new holder from the root
     * it needs, so nothing is cached between calls.
     */
    public static class HeaderHolder {

        public final ImageView image, locationArrow;
        public final LinearLayout locationContainer;
        public final TextView location;
        public final View divider;
        public final TextView likes, ratingLbl;
        public final ViewGroup ratingContainer;
        public final RatingHolder rating;

        public HeaderHolder(final View root) {

            image = (ImageView) root.findViewById(R.id.prof_hdr_image_bg);
            locationContainer = (LinearLayout) root.findViewById(R.id.location_container);
            location = (TextView) root.findViewById(R.id.profile_header_location);
            locationArrow = (ImageView) root.findViewById(R.id.location_arrow);
            divider = root.findViewById(R.id.profile_header_divider);
            likes = (TextView) root.findViewById(R.id.prof_hdr_likes_txt);
            ratingContainer = (ViewGroup) root.findViewById(R.id.prof_hdr_ratings_container);
            rating = (RatingHolder) root.findViewById(R.id.prof_hdr_rating);
            ratingLbl = (TextView) root.findViewById(R.id.prof_hdr_rating_lbl);
        }
    }

    /**
     * Sorts the list in place by position, lowest first. Equal positions compare as 0, and
     * Collections.sort is stable, so such tabs keep their input order.
     */
    public void sortTabs(List<TabDataSet> list) {

        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object obj1, Object obj2) {
                // The comparator is raw, so every element must be a TabDataSet or this cast
                // throws.
                TabDataSet data1 = (TabDataSet) obj1;
                TabDataSet data2 = (TabDataSet) obj2;

                // smaller values at top of list (lower sort values are at start of sort order)
                if (data2.position < data1.position) {
                    return 1;
                } else if (data2.position > data1.position) {
                    return -1;
                }

                return 0;
            }
        });
    }

    /**
     * An inner, non-static class, so each instance is created through a ProfileFragment instance
     * and holds a reference to it. position is the sort key used by sortTabs, while type and name
     * are only carried along.
     */
    public class TabDataSet{
        public int type;
        public String name;
        public int position;

        public TabDataSet(int type, String name, int position) {
            this.type = type;
            this.name = name;
            this.position = position;
        }
    }
}
