/*
 * Handles a tap on a map row in two steps: it logs a map-chosen analytics event with the maps
 * category and the map's display name, then opens MapActivity for that map. Both steps go through
 * the owning fragment for strings, context and starting the activity, so the fragment must still
 * be attached when a row is tapped.
 */
package app.map.list;

import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.map.MapActivity;
import com.bridania.master.map.maplist.MapListFragment;
import com.bridania.master.map.maplist.MapListRecyclerAdapter;
import com.bridania.master.model.Map;

public final class MapListClickListener implements MapListRecyclerAdapter.OnClickMapListener {
    public final MapListFragment fragment;

    public MapListClickListener(MapListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClickMap(Map map) {
        MapListFragment fragment = this.fragment;
        Bundle bundle = new Bundle();
        bundle.putString(fragment.getString(R.string.analytics_param_key_category), fragment.getString(R.string.analytics_param_value_maps));
        bundle.putString(fragment.getString(R.string.analytics_param_key_name), map.getDisplayName());
        String event = fragment.getString(R.string.analytics_event_choosemap);
        AnalyticsManagerVersion4.trackEvent(fragment.getContext(), event, bundle);

        Intent intent = new Intent(fragment.getContext(), MapActivity.class);
        // The map id travels under the key "map_id", and any screen reading it must use the same
        // key.
        intent.putExtra("map_id", map.getId());
        fragment.startActivity(intent);
    }
}
