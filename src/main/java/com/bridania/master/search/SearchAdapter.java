/*
 * Binds search results into a RecyclerView: each row shows the item's key and a rounded image with
 * a placeholder, and a tap logs an analytics event, then opens a detail screen chosen by the
 * item's type. The type strings are SearchDatabaseHelper's constants. Event rows also need the
 * event's artist id, so they load the Event through ModelCore and choose the tour or standard
 * detail screen from the global app mode.
 */
package com.bridania.master.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchResultHolder> {

    /**
     * The caller's list is held as given, and both the count and binding read it directly.
     */
    public List<SearchResultItem> mSearchResults;

    public SearchAdapter(List<SearchResultItem> searchResults) {
        this.mSearchResults = searchResults;
    }

    /**
     * The category is always universal search; type and name describe the tapped row.
     */
    private void postAnalytics(Context context, String category, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.analytics_param_key_category), context.getString(R.string.analytics_param_value_universal_search));
        bundle.putString(context.getString(R.string.analytics_param_key_type), category);
        bundle.putString(context.getString(R.string.analytics_param_key_name), name);
        String eventTitle = context.getString(R.string.analytics_event_search);
        AnalyticsManagerVersion4.trackEvent(context, eventTitle, bundle);
    }

    @Override
    public int getItemCount() {
        return mSearchResults.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultHolder searchResultHolder, int pos) {
        // The click listener is set again on every bind, so a recycled holder opens its current
        // item, not an earlier one.
        final SearchResultItem searchResultItem = mSearchResults.get(pos);
        searchResultHolder.result.setText(searchResultItem.getKey());
        ImageLoader.loadRoundedFitImageWithPlaceholder(searchResultHolder.image.getContext(), searchResultItem.getImage(), searchResultHolder.image, R.drawable.list_view_default_ic,8);
        searchResultHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types with no case here, such as STAGE, SAVED_PIN or PARKING, do nothing on tap.
                switch (searchResultItem.getType()) {
                    case SearchDatabaseHelper.ARTIST_TYPE:
                        postAnalytics(v.getContext(), v.getContext().getString(R.string.search_artist_tab), searchResultItem.getKey());
                        Intent artistIntent = ArtistDetailActivity.createArtistIntent(
                                v.getContext(),
                                searchResultItem.getEntityId()
                        );
                        v.getContext().startActivity(artistIntent);
                        break;
                    case SearchDatabaseHelper.EVENT_TYPE:
                        // The try covers the model lookup and cast; if either throws, the stack
                        // trace is printed and no screen opens, though the analytics event has
                        // already been posted.
                        try {
                            postAnalytics(v.getContext(), v.getContext().getString(R.string.search_event_tab), searchResultItem.getKey());
                            long artistId = ((Event)ModelCore.getCore().requestModel(Model.ModelType.EVENT, searchResultItem.getEntityId())).getArtistId();
                            // FEST_TOUR mode opens the tour event screen; every other mode opens
                            // the event through ArtistDetailActivity.
                            if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR){
                                Intent eventIntent = TourEventDetailActivity.createEventIntent(v.getContext(), artistId, searchResultItem.getEntityId());
                                v.getContext().startActivity(eventIntent);
                            }
                            else {
                                Intent eventIntent = ArtistDetailActivity.createEventIntent(v.getContext(), artistId, searchResultItem.getEntityId());
                                v.getContext().startActivity(eventIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case SearchDatabaseHelper.POI_TYPE:
                        // Unlike the other types, the analytics type here is the POI analytics
                        // value, not a tab title.
                        postAnalytics(v.getContext(), v.getContext().getString(R.string.analytics_param_value_poi), searchResultItem.getKey());
                        Intent poiIntent = new Intent(v.getContext(), POIDetailActivity.class);
                        poiIntent.putExtra("poi_id", searchResultItem.getEntityId());
                        v.getContext().startActivity(poiIntent);
                        break;
                    case SearchDatabaseHelper.NEWS_TYPE:
                        postAnalytics(v.getContext(), v.getContext().getString(R.string.search_news_tab), searchResultItem.getKey());
                        Intent intent = new Intent(v.getContext(), NewsDetailActivity.class);
                        intent.putExtra("news_id", searchResultItem.getEntityId());
                        v.getContext().startActivity(intent);
                        break;
                }
            }
        });
    }

    @NonNull
    @Override
    public SearchResultHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.search_result_item, viewGroup, false);
        return new SearchResultHolder(view);
    }

    /**
     * Caches the row's views so binding needs no lookups.
     */
    public static class SearchResultHolder extends RecyclerView.ViewHolder {

        public TextView result;
        public ImageView image;
        public LinearLayout itemLayout;

        public SearchResultHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item_layout);
            image = view.findViewById(R.id.image);
            result = view.findViewById(R.id.result);
        }
    }
}
