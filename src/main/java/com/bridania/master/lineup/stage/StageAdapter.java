/*
 * Binds a list of stages to rows showing each stage's name and list image, with an icon
 * placeholder. Tapping a row opens stage details: in fest-tour mode TourStageDetailActivity keyed
 * by OPEN_STAGE_BY_ID, otherwise the activity chosen by LaunchManager keyed by
 * StageActivity.EXTRA_STAGE_ID. When a filtering manager was supplied, its event-type ids and
 * filter type ride along as extras.
 */
package com.bridania.master.lineup.stage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Stage;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;

public class StageAdapter extends LifeCycleAdapter {

    public StageDataSet dataSet;
    public Context mContext;
    public EventTypeFilteringManager filteringManager;

    /**
     * Without a filtering manager, row clicks add no filter extras.
     */
    public StageAdapter(Context mContext, StageDataSet dataSet) {
        this.mContext = mContext;
        this.dataSet = dataSet;
    }

    public StageAdapter(Context mContext, StageDataSet dataSet, EventTypeFilteringManager filteringManager) {
        this.mContext = mContext;
        this.dataSet = dataSet;
        this.filteringManager = filteringManager;
    }

    @Override
    public int getCount() {
        // A missing data set or list counts as empty, so the list shows no rows.
        boolean hasData = dataSet != null && dataSet.stageList != null;
        if (!hasData) return 0;

        return dataSet.stageList.size();
    }

    @Override
    public Stage getItem(int position) {

        boolean hasData = dataSet != null && dataSet.stageList != null;
        // Returns null for the same missing-data case that getCount reports as zero.
        if (!hasData) return null;

        return dataSet.stageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        Stage stage = getItem(position);
        return stage.getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Stage s = getItem(position);

        // Reuses a recycled row when given one; only a fresh row is inflated.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.times_and_stages_list_item, null);
        }

        final TextView title = (TextView) convertView.findViewById(R.id.times_and_stages_stage_name);
        title.setText(s.getName());

        ImageView stageListImage = convertView.findViewById(R.id.stage_list_item_image);
        ImageLoader.loadImageWithPlaceholder(stageListImage.getContext(), s.getListImageUrl(), stageListImage, R.drawable.icon_venue);

        // The row's tag is rebound on every call, so a recycled row carries its current stage id
        // for the click listener below.
        convertView.setTag(s.getId());

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
                // The mode is read at click time, not at bind time, so a mode change applies to
                // rows already on screen.
                if (prefs.getAppMode() != GlobalPreferences.AppMode.FEST_TOUR) {
                    Intent stageIntent = new Intent(mContext, LaunchManager.getStageActivity(v.getContext()));
                    stageIntent.putExtra(StageActivity.EXTRA_STAGE_ID, (Long) v.getTag());
                    if (filteringManager != null) {
                        // These extra keys are the ones StageActivity reads back into its filter
                        // fields.
                        stageIntent.putExtra("event_type_filter_ids", filteringManager.getEventTypeIds());
                        stageIntent.putExtra("event_filter_type", filteringManager.getEventFilterType());
                    }
                    mContext.startActivity(stageIntent);
                } else {
                    Intent stageIntent = new Intent(mContext, TourStageDetailActivity.class);
                    stageIntent.putExtra("OPEN_STAGE_BY_ID", (Long) v.getTag());
                    if (filteringManager != null) {
                        stageIntent.putExtra("event_type_filter_ids", filteringManager.getEventTypeIds());
                        stageIntent.putExtra("event_filter_type", filteringManager.getEventFilterType());
                    }
                    mContext.startActivity(stageIntent);
                }
            }
        });
        return convertView;
    }

    /**
     * Replaces the data set that getCount, getItem and getView read from.
     */
    public void setData(StageDataSet dataSet) {
        this.dataSet = dataSet;
    }
}
