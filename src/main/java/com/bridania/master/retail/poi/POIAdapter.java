/*
 * Backs a list view of POI model objects, building one row per item in one of two layouts chosen
 * by POIListType. Each getView call binds name, image and location. For poi_list rows it also sets
 * up a coloured link button that logs an analytics event and opens a web page, a favourite toggle,
 * and rating and review count shown only for reviewable map pin types, plus price range and
 * subtypes. For poi_explore rows it sets up a scan button that reflects stored verification, and a
 * row click that opens the POI detail screen. The item list is held by reference and can be
 * swapped with setData. Favourite changes are reported through the optional
 * AddToFavoritesListener.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import app.broadcast.TextHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class POIAdapter extends LifeCycleAdapter {

    public static final int EXPLORE_COMPLETE_TAG = -7;

    public static final String TAG = POIAdapter.class.getSimpleName();

    public final LayoutInflater inflater;
    /**
     * Assigned by reference from the caller; getCount, getItem and getItemId all read this list
     * directly.
     */
    public List<com.bridania.master.model.POI> pois;
    /**
     * Used by the explore row click to build and start the detail intent.
     */
    public Context context;

    /**
     * Chooses both the row layout to inflate and which set of widgets getView binds.
     */
    public POIListType listType;

    public AddToFavoritesListener mAddToFavoritesListener;

    /**
     * When true, getView prefixes each name with its 1-based position; only the five-argument
     * constructor sets it.
     */
    public boolean numbered = false;

    public enum POIListType {
        poi_list,
        poi_explore
    }

    /**
     * Delegates with no favourites listener; listName is not read here, and modifyName switches on
     * numbering.
     */
    public POIAdapter(Context context, List<POI> data, String listName, POIListType type, boolean modifyName) {
        this(context, data, type, null);

        numbered = modifyName;

    }

    /**
     * The listener may be null; the favourite click handler checks for that before calling it.
     */
    public POIAdapter(Context context, List<POI> data, POIListType type,
                      AddToFavoritesListener addToFavoritesListener) {

        inflater = LayoutInflater.from(context);
        pois = data;

        this.context = context;
        listType = type;

        mAddToFavoritesListener = addToFavoritesListener;

    }

    /**
     * Loads the drawable, tints it with the colour resource and sets it as the view's background;
     * mutate() gives this drawable its own state, so the tint does not carry over to other
     * drawables loaded from the same resource.
     */
    public final void setTintedBackground(ImageView imageView, int resId, int colorId) {
        Drawable upArrow = ContextHelper.getApplicationContext().getResources().getDrawable(resId);
        DrawableCompat.setTint(
                upArrow.mutate(),
                ContextHelper.getApplicationContext().getResources().getColor(colorId)
        );
        imageView.setBackgroundDrawable(upArrow);
    }


    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public com.bridania.master.model.POI getItem(int arg0) {
        return pois.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        // Returns the POI's own id rather than the position, so row ids follow the item.
        return getItem(position).getId();
    }

    /**
     * Replaces the list reference only; the list view must be refreshed for the new data to
     * appear.
     */
    public void setData(List<POI> data) {
        pois = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled view is reused as is, so every branch below sets visibility explicitly to
        // clear state left over from an earlier row.
        if(view == null) {
            if(listType == POIListType.poi_list) {
                view = inflater.inflate(R.layout.poi_list_item, null);
            } else {
                view = inflater.inflate(R.layout.poi_explore_list_item, null);
            }
        }

        ImageView imageView = view.findViewById(R.id.poi_list_item_image);
        ImageView favoriteAddImageView = view.findViewById(R.id.poi_favorite_add_button);
        TextView name = view.findViewById(R.id.poi_list_item_name);
        TextView location = view.findViewById(R.id.poi_list_item_location);
        LinearLayout list_item_location_holder = view.findViewById(R.id.poi_list_item_location_holder);
        final TextView common_button = view.findViewById(R.id.poi_list_item_common_button_text);

        final POI poi = getItem(position);
        final long poiId = poi.getId();
        String poiName = poi.getName();
        if(numbered) {
            // Integer addition happens before string concatenation, so position 0 with name "Cafe"
            // gives "1. Cafe".
            poiName = position + 1 + ". " + poiName;
        }
        name.setText(poiName);

        final String imageUrl = poi.getListViewImageUrl();

        // The default list icon stays in place while the URL loads.
        ImageLoader.loadImageWithPlaceholder(imageView.getContext(), imageUrl, imageView, R.drawable.list_view_default_ic);

        final String itemLoc = getItem(position).getLocation();
        // A null or empty location hides the whole location holder; both views are null-checked
        // before use.
        if (itemLoc == null || itemLoc.equals("")) {
            if (list_item_location_holder != null) {
                list_item_location_holder.setVisibility(View.GONE);
            }
        } else {
            if (location != null) {
                location.setText(itemLoc);
                // Set visible again, since a recycled row may have had the holder hidden.
                list_item_location_holder.setVisibility(View.VISIBLE);
            }
        }

        if(listType == POIListType.poi_list) {
            // The button appears only when URL, label and colour are all non-empty.
            boolean isCommonUrlButtonVisible = !TextUtils.isEmpty(poi.getCommonUrl()) &&
                    !TextUtils.isEmpty(poi.getCommonUrlButtonText()) &&
                    !TextUtils.isEmpty(poi.getCommonUrlButtonColor());

            common_button.setVisibility(isCommonUrlButtonVisible ? View.VISIBLE : View.GONE);

            if (isCommonUrlButtonVisible) {
                common_button.setText(poi.getCommonUrlButtonText());

                String colorHex = poi.getCommonUrlButtonColor();

                // A bare six-digit value such as "ff0000" becomes "#ff0000" so Color.parseColor
                // accepts it.
                if(colorHex.length() == 6 && !colorHex.startsWith("#")) {
                    colorHex = TextHelper.concatStrings("#", colorHex);
                }

                // check to make sure background hex is valid
                Pattern pattern = Pattern.compile("^#[A-Fa-f0-9]{6}");
                // matches() needs the whole string to fit, so "#ff0000ff" or "#fff" fail and take
                // the default colour.
                Matcher matcher = pattern.matcher(colorHex);

                if(!matcher.matches()) {
                    // set default color
                    int colorInt = 0xffffff & ContextCompat.getColor(
                            ContextHelper.getApplicationContext(),
                            R.color.main_fest_color
                    );
                    colorHex = String.format("#%06x", colorInt);
                }

                ColorStateList stateList = ColorStateList.valueOf(Color.parseColor(colorHex));
                common_button.setBackgroundTintList(stateList);

                // On click, logs the common-button analytics event with category, POI name, button
                // label and URL, then opens WebActivity on the POI's URL with the label as its
                // title.
                common_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        params.putString(v.getContext().getString(R.string.analytics_param_key_category),
                                v.getContext().getString(R.string.analytics_param_value_poi));

                        params.putString(v.getContext().getString(R.string.analytics_param_key_poiname),
                                poi.getName());

                        params.putString(v.getContext().getString(R.string.analytics_param_key_buttonname),
                                poi.getCommonUrlButtonText());

                        params.putString(v.getContext().getString(R.string.analytics_param_key_buttonurl),
                                poi.getCommonUrl());

                        String eventName = v.getContext().getString(R.string.analytics_event_commonbutton);

                        AnalyticsManagerVersion4.trackEvent(v.getContext(), eventName, params);

                        Intent newIntent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                        newIntent.putExtra("webview_url", poi.getCommonUrl());
                        newIntent.putExtra("title_string", poi.getCommonUrlButtonText());
                        v.getContext().startActivity(newIntent);
                    }
                });
            }

            if (PreferencesFactory.getGlobalPreferences().isPOIFavoritingEnabled()) {
                favoriteAddImageView.setVisibility(View.VISIBLE);

                // The icon shows the state at bind time: a check for a favourited POI, a plus
                // otherwise.
                if (poi.isFavorited()) {
                    setTintedBackground(
                            favoriteAddImageView,
                            R.drawable.event_detail_check_ic,
                            R.color.rating_star_unselected_no_tint
                    );

                } else {
                    setTintedBackground(
                            favoriteAddImageView,
                            R.drawable.event_detail_plus_ic,
                            R.color.main_fest_color
                    );
                }

                favoriteAddImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final Context context = v.getContext();

                        // Reads the state at click time, so repeated clicks alternate. Each branch
                        // logs the matching favourite or unfavourite event, swaps the icon and
                        // flips the flag on the POI object.
                        if (poi.isFavorited()) {
                            Bundle params = new Bundle();
                            params.putString(context.getString(R.string.analytics_param_key_category),
                                    context.getString(R.string.analytics_param_value_poi));
                            params.putString(context.getString(R.string.analytics_param_key_name),
                                    poi.getName());

                            AnalyticsManagerVersion4.trackEvent(
                                    context,
                                    context.getString(R.string.analytics_event_unfavorite),
                                    params);

                            setTintedBackground(
                                    favoriteAddImageView,
                                    R.drawable.event_detail_plus_ic,
                                    R.color.main_fest_color
                            );
                            poi.setIsFavorited(false);

                        } else {
                            Bundle params = new Bundle();
                            params.putString(context.getString(R.string.analytics_param_key_category),
                                    context.getString(R.string.analytics_param_value_poi));
                            params.putString(context.getString(R.string.analytics_param_key_name),
                                    poi.getName());

                            AnalyticsManagerVersion4.trackEvent(
                                    context,
                                    context.getString(R.string.analytics_event_favorite),
                                    params);

                            setTintedBackground(
                                    favoriteAddImageView,
                                    R.drawable.event_detail_check_ic,
                                    R.color.rating_star_unselected_no_tint
                            );
                            poi.setIsFavorited(true);
                        }

                        // Called after the flag changes, so the listener sees the new state.
                        if (mAddToFavoritesListener != null) {
                            mAddToFavoritesListener.onFavoritesChanged();
                        }
                    }
                });
            }

            // Set Star Rating
            RatingHolder ratingHolder = view.findViewById(R.id.list_rating);
            // Set Review Count
            TextView numOfReviewsCount = view.findViewById(R.id.list_item_reviews);

            MapPinTypes pinTypes = null;

            try {
                Model.ModelType type = Model.ModelType.MAP_PIN_TYPE;
                long key = poi.getMapPinTypeId();
                // Any failure while looking up the map pin type leaves pinTypes null, which hides
                // rating and reviews below.
                pinTypes = (MapPinTypes) ModelCore.getCore().requestModel(type, key);
            } catch (Exception e) {}

            if (pinTypes == null || !pinTypes.isReviewable()) {
                ratingHolder.setVisibility(View.GONE);
                numOfReviewsCount.setVisibility(View.GONE);
            } else {
                // The average is rounded to the nearest whole star, so 3.5 shows as 4.
                ratingHolder.setRating((int) Math.round(poi.getAverageRating()));

                int numOfReviews = poi.getReviewCount();
                String reviewLabel;
                // Only a count of exactly 1 uses the singular label; 0 and counts above 1 use the
                // plural, as in "0 reviews" and "1 review".
                if (numOfReviews > 1 || numOfReviews == 0) {
                    reviewLabel = context.getString(R.string.reviews_label);
                } else {
                    reviewLabel = context.getString(R.string.review_label);
                }

                numOfReviewsCount.setText(poi.getReviewCount() + " " + reviewLabel);
            }

            // Set Price Range
            String priceRange = poi.getPriceRange();
            // The price holder is shown with the text only when a price range exists, and hidden
            // otherwise.
            if (!TextUtils.isEmpty(priceRange)) {
                TextView textView = view.findViewById(R.id.poi_list_item_price);
                textView.setText(priceRange);
                view.findViewById(R.id.poi_list_item_price_holder).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.poi_list_item_price_holder).setVisibility(View.GONE);
            }

            // Set Sub Types
            TextView poiSubtypes = view.findViewById(R.id.poi_list_item_sub_types);
            String subtypes = poi.getSubTypeListString();

            // Subtypes appear only when the text is non-empty and the active app preferences allow
            // subtypes.
            if (TextUtils.isEmpty(subtypes) ||
                    !PreferencesFactory.getActiveAppPreferences().shouldShowPoiDetailSubtypes()) {
                poiSubtypes.setVisibility(View.GONE);
            } else {
                poiSubtypes.setText(subtypes);
                poiSubtypes.setVisibility(View.VISIBLE);
            }
        } else {
            Button scanButton = view.findViewById(R.id.explore_scan_button);

            // Tags the scan button with this row's POI id, boxed as a Long.
            scanButton.setTag(poiId);

            // Verification state is read from the explore preferences for this POI id, not from
            // the POI object.
            boolean verified = PreferencesFactory.getActivePoiExplorePreferences().getIsPOIVerified(poi.getId());

            // A verified POI gets the grey "complete" look; an unverified one gets the white-text
            // scan style.
            if (verified) {
                scanButton.setText(R.string.scavenger_complete);
                scanButton.setTextColor(Color.parseColor("#bbbbbb"));
                scanButton.setBackgroundResource(R.drawable.rectangle_bg_gray);

            } else {
                scanButton.setText(R.string.scavenger_scan);
                scanButton.setTextColor(Color.parseColor("#ffffff"));
                scanButton.setBackgroundResource(R.drawable.fest_shape_selector);
            }

            // Clicking anywhere on an explore row opens the detail screen class given by
            // LaunchManager, with the POI id under POIDetailActivity.EXTRA_POI_ID.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(context, LaunchManager.getPOIDetailClass(v.getContext()));
                    intent.putExtra(POIDetailActivity.EXTRA_POI_ID, poi.getId());

                    context.startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * Receives a callback each time the user toggles a POI's favourite state from a list row.
     */
    public interface AddToFavoritesListener {
        void onFavoritesChanged();
    }
}
