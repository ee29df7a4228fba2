/*
 * Lays out festival events as a time-by-stage grid inside a RelativeLayout instead of a scrolling
 * list. The constructor loads every stage into the shared static stageList. It then collects the
 * stages that have events, in first-seen order, and rounds the earliest event start down to the
 * hour to fix gridStartTime. Horizontal position is minutes since gridStartTime times minuteScale,
 * and vertical position is the row index of the event's stage in activeStageIdList. The callers'
 * setStages can reorder those rows by stage order. setEvents records contentWidth, which
 * setDividers later reads. Taps on event cells and stage labels are sent to the
 * OnItemClickListener.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridAdapter extends EventsAdapter implements View.OnClickListener {

    public final Context context;
    /**
     * cellHeight and cellMarginBottom together set the row pitch: row i starts at cellHeight*i +
     * cellMarginBottom*(i+1).
     */
    public final float cellHeight;
    public final float cellMarginBottom;
    /**
     * Pixels per minute of festival time.
     */
    public final int minuteScale;
    public final int textSize;
    public final List<ScheduleDay> scheduleDays;
    public final long festivalStart;
    public final long festivalEnd;
    public final OnItemClickListener itemClickListener;

    public ArrayList<TextView> stageViews;
    public ArrayList<Stage> activeStageList;

    public long gridStartTime;
    public int viewMode = 0;
    public int contentWidth;
    public String likeLabel;
    public String likesLabel;

    /**
     * Row order for the grid: index k is the stage id drawn in row k. getY, setDividers and
     * setStages all depend on it.
     */
    public ArrayList<Long> activeStageIdList;
    public long firstEventTime;

    public int getStageCount() {
        return stageList.size();
    }

    public int getActiveStageCount() {
        return activeStageIdList.size();
    }

    /**
     * Times are in seconds and integer division truncates, so a 90-minute event (5400 s) with
     * minuteScale 4 is 90*4 = 360 px wide.
     */
    public long getLength(EventCellData data) {
        long diff = data.getEndTime() - data.getStartTime();

        return diff/60*minuteScale;
    }

    /**
     * Offset from the hour-aligned grid start. For example, an event starting 1h30m after
     * gridStartTime, with minuteScale 4, gets x = 90*4 = 360.
     */
    public long getX(EventCellData data) {

        long diff = data.getStartTime() - gridStartTime;

        return diff/60*minuteScale;
    }

    /**
     * Finds the row of the event's stage by linear search. If the stage is absent, the loop ends
     * at the list size, which places the cell one row below the last.
     */
    public long getY(EventCellData data) {

        int stageId = 0;

        for (; stageId < activeStageIdList.size(); stageId++) {

            if (data.getStageId() == activeStageIdList.get(stageId))
                break;

        }

        float y = stageId * cellHeight;

        // For row 2 with cellHeight 100 and margin 10: 200 + 20 + 10 = 230, the same top that
        // setStages gives the label in that row.
        y = y + ((stageId * cellMarginBottom) + cellMarginBottom);
        return (long) y;

    }

    public void setDividers(RelativeLayout bg) {
        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = mgr.getDefaultDisplay();

        // One 2 px line is drawn under each row, at (cellHeight + cellMarginBottom)*(i+1). Its
        // width is the larger of the screen width and contentWidth, so setEvents must run first
        // for the lines to span every event.
        for (int i = 0; i < getActiveStageCount(); i++) {
            View divider = new View(context);
            divider.setBackgroundColor(context.getResources().getColor(R.color.divider_bg));

            RelativeLayout.LayoutParams dividerParams =
                    new RelativeLayout.LayoutParams((display.getWidth() > contentWidth ? display.getWidth() : contentWidth),
                            2);
            dividerParams.topMargin = (int) ((cellHeight + cellMarginBottom) * (i + 1));
            dividerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            bg.addView(divider, dividerParams);
        }
    }

    /**
     * Returns the hour of the day of the earliest start, counted in seconds from midnight: 50400
     * seconds gives 14.
     */
    public long getFirstEventTime() {
        return (firstEventTime % 86400)/3600;
    }

    public void setCurrentLine(final RelativeLayout bg, final LinearLayout line) {
        final long userTime = TimeUtils.getCurrentUserTimeAsFestivalTime();

        // The now-line is drawn only strictly inside the festival window.
        if (userTime < festivalEnd && userTime > festivalStart) {
            final int lineX = (int) ((userTime - gridStartTime)/60*minuteScale);

            // The line's height is known only after layout, so the listener waits for a non-zero
            // height. It then removes itself so the marker is added just once.
            line.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = line.getViewTreeObserver();
                    final int height = line.getHeight();

                    if (height != 0) {
                        obs.removeOnGlobalLayoutListener(this);
                        View lineView = LayoutInflater.from(context).inflate(R.layout.grid_view_line, null);
                        lineView.setFocusable(true);

                        // The marker is 8 px wide and as tall as the line view, and it sits at the
                        // current time's x offset.
                        RelativeLayout.LayoutParams scrollBarParams = new RelativeLayout.LayoutParams(8, height);
                        scrollBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        scrollBarParams.leftMargin = lineX;
                        bg.addView(lineView, scrollBarParams);
                    }
                }
            });
        }
    }

    public void setEvents(RelativeLayout bg) {

        contentWidth = 0;

        // getView is called with a null convertView, so each cell is freshly inflated.
        for (int i = 0; i < getCount(); i++) {
            View view = getView(i, null, bg);

            final EventCellData data = getItem(i);

            // Events with no end time have no length and are left off the grid.
            if (data.getEndTime() == 0) {
                continue;
            }

            view.setBackgroundResource(R.drawable.grid_activity_event_background);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getLength(data), (int) cellHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.leftMargin = (int) getX(data);
            params.topMargin = (int) getY(data);

            // contentWidth ends as the right edge of the furthest event, which setDividers uses.
            if (params.leftMargin + params.width > contentWidth) {
                contentWidth = params.leftMargin + params.width;
            }

            bg.addView(view, params);
        }
    }

    /**
     * Replaces the static list shared by all adapters, so a reload here is seen by every instance.
     */
    public void updateStages() {
        stageList = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
    }

    /**
     * Keeps stage ids in the order their first event appears and skips duplicates. Ids not found
     * in stageList are skipped. The constructor calls updateStages first, so stageList is filled
     * before this runs.
     */
    public void setActiveStages() {
        for (int i = 0; i < getCount(); i++) {
            long stageId = getItem(i).getStageId();

            if (!stageList.contains(stageId)) {
                continue;
            }

            if (!activeStageIdList.contains(stageId)) {
                activeStageIdList.add(stageId);
            }
        }
    }

    public void setStages(RelativeLayout bg) {

        // In these modes stage labels are sorted by their order field; in My Schedule mode labels
        // follow activeStageIdList directly.
        if (viewMode == GridViewFragment.MODE_WHEN_WHERE
                || viewMode == GridViewFragment.MODE_DEFAULT
                || viewMode == GridViewFragment.MODE_NOW_NEXT) {

            for (int j = 0; j < getActiveStageCount(); j++) {
                try {
                    Stage stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, activeStageIdList.get(j));
                    activeStageList.add(stage);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Ascending by the stage's order field: orders 3, 1, 2 become 1, 2, 3.
            Collections.sort(activeStageList, new Comparator() {

                @Override
                public int compare(Object object1, Object object2) {
                    Stage stage1 = (Stage) object1;
                    Stage stage2 = (Stage) object2;

                    return stage1.getOrder() > stage2.getOrder() ? 1 : (stage1.getOrder() == stage2.getOrder() ? 0 : -1);
                }
            });

            // Event rows follow activeStageIdList, so it takes the sorted label order.
            for (int k = 0; k < activeStageList.size(); k++) {
                // Each sorted id is moved to position k, so after the loop activeStageIdList
                // matches the label order and events land in the same rows as their labels.
                Long sortedId = Long.valueOf(activeStageList.get(k).getId());
                activeStageIdList.remove(sortedId);
                activeStageIdList.add(k, sortedId);
            }
        }

        for (int i = 0; i < getActiveStageCount(); i++) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) cellHeight);
            // This uses the same row pitch as getY, so each label lines up with its events. Rows
            // whose stage is null are skipped but keep their position, which leaves a blank label
            // slot.
            params.topMargin = (int) ((cellHeight * i) + (cellMarginBottom * (i + 1)));
            params.leftMargin = 8;
            params.rightMargin = 12;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            TextView v = new TextView(this.context);

            Stage stage = null;

            if (viewMode == GridViewFragment.MODE_MY_SCHEDULE) {
                try {
                    stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, activeStageIdList.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (activeStageList.size() > 0) {
                stage = activeStageList.get(i);

            }

            if (stage == null) {
                continue;
            }
            final long stageId = stage.getId();

            v.setText(stage.getName());
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            v.setTextColor(context.getResources().getColor(R.color.grid_stage_text_selector));
            v.setGravity(Gravity.CENTER);
            v.setTypeface(null, Typeface.BOLD);

            v.setVisibility(View.VISIBLE);

            // Single-word names are held to one line; names with a space may wrap to three.
            if (!v.getText().toString().contains(" ")) {
                v.setMaxLines(1);
            } else {
                v.setMaxLines(3);
            }

            v.setClickable(true);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Passes the stage id captured for this row, not the view position.
                    itemClickListener.onStageClick(stageId);
                }
            });

            bg.addView(v, params);

            stageViews.add(v);
        }
    }

    public void scrollToCurrent(final HorizExtScrollView scrollView) {
        long userTime = TimeUtils.getCurrentUserTimeAsFestivalTime();

        if (userTime > festivalStart && userTime < festivalEnd) {
            // The view is scrolled so that the current time sits 35 minutes from the left edge,
            // for example 140 px when minuteScale is 4. post defers the scroll until the scroll
            // view has been laid out.
            final int scrollX = (int) ((userTime - gridStartTime)/60*minuteScale);
            scrollView.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo(scrollX - minuteScale*35, 0);

                }
            });
        }
    }

    /**
     * Label i shows the hour gridStartTime + i*3600, with a leading space, in 12- or 24-hour form
     * according to the global preference.
     */
    public void setTimes(List<TextView> hourLabels) {
        for (int i = 0; i < hourLabels.size(); i++) {
            TextView v = hourLabels.get(i);

            if (i == 0) {

                if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
                    v.setText(TextHelper.newBuilder(" ").append(Utils.getHhXM(gridStartTime)).toString());
                } else {
                    v.setText(TextHelper.newBuilder(" ").append(Utils.getHH(gridStartTime)).toString());
                }
                continue;
            }

            if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
                v.setText(TextHelper.newBuilder(" ").append(Utils.getHhXM(gridStartTime + i * 3600)).toString());
            } else {
                v.setText(TextHelper.newBuilder(" ").append(Utils.getHH(gridStartTime + i * 3600)).toString());
            }
        }
    }

    public GridAdapter(Context context, EventsDataSet data, long festivalStart, long festivalEnd, int viewMode, OnItemClickListener itemClickListener) {
        super(data);

        this.context = context;
        cellHeight = context.getResources().getDimension(R.dimen.grid_view_cell_height);
        cellMarginBottom = context.getResources().getDimension(R.dimen.grid_view_cell_margin_btm);
        minuteScale = context.getResources().getInteger(R.integer.grid_view_minute_scale);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.grid_view_text_size);

        this.viewMode = viewMode;
        scheduleDays = new ArrayList<ScheduleDay>();
        scheduleDays.addAll(ScheduleDay.getDays());

        this.festivalStart = festivalStart;
        this.festivalEnd = festivalEnd;

        stageViews = new ArrayList<TextView>();
        activeStageIdList = new ArrayList<Long>();
        activeStageList = new ArrayList<Stage>();

        updateStages();
        setActiveStages();

        // Finds the earliest start among all events. With no events, firstEventTime stays 0, and
        // so does gridStartTime.
        for (int i = 0; i < getCount(); i++) {

            if (i == 0) {
                firstEventTime = getItem(i).getStartTime();
                continue;
            }

            if (getItem(i).getStartTime() < firstEventTime) {
                firstEventTime = getItem(i).getStartTime();
            }
        }

        // Rounds down to the whole hour: a first start at 37800 s (10:30) gives a gridStartTime of
        // 36000 (10:00), which the first hour label shows.
        if (firstEventTime % 3600 != 0) {
            gridStartTime = firstEventTime - firstEventTime%3600;

        } else {
            gridStartTime = firstEventTime;
        }

        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_view_item, parent, false);
        }

        // A holder is built on every call and not stored, because the view's tag holds the event
        // id instead.
        final GridHolder gridHolder = new GridHolder(convertView);

        final EventCellData data = mData.eventCellData.get(position);

        ImageLoader.loadImageWithPlaceholder(gridHolder.image.getContext(),  data.getImageUrl(), gridHolder.image, R.drawable.list_view_default_ic);

        gridHolder.name.setText(data.getEventTitle());
        gridHolder.name.setTextColor(context.getResources().getColor(R.color.black));

        long likesNum = data.getArtistLikes();

        likeLabel = context.getString(R.string.like_label);
        likesLabel = context.getString(R.string.likes_label);

        // Shows "1 like" or "N likes". If the layout already makes the likes view INVISIBLE, it is
        // hidden outright as GONE.
        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && gridHolder.likes.getVisibility() != View.INVISIBLE) {
            gridHolder.likes.setText(String.valueOf(likesNum) + (likesNum == 1 ? TextHelper.newBuilder(" ").append(likeLabel).toString() : TextHelper.newBuilder(" ").append(likesLabel).toString()));
        } else {
            gridHolder.likes.setVisibility(View.GONE);
        }

        if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled())
        {
            gridHolder.startTime.setText(Utils.getHhMmXM(data.getStartTime()));
        } else {
            gridHolder.startTime.setText(Utils.getHhMm(data.getStartTime()));
        }

        // The tag carries the event id, and the click listener reports that same id.
        convertView.setTag(data.getEventId());
        convertView.setClickable(true);
        convertView.setFocusable(false);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                itemClickListener.onEventClick(data.getEventId());
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Implemented by the grid's host to react to taps on event cells and on stage labels.
     */
    public interface OnItemClickListener {

        void onEventClick(long eventId);

        void onStageClick(long stageId);
    }

    public static class GridHolder {

        public final ImageView image;
        public final TextView name;
        public final TextView likes;
        public final TextView startTime;

        public GridHolder(View view) {
            image = (ImageView) view.findViewById(R.id.grid_view_item_image);
            name = (TextView) view.findViewById(R.id.grid_view_item_name);
            likes = (TextView) view.findViewById(R.id.grid_view_item_likes);
            startTime = (TextView) view.findViewById(R.id.grid_view_item_start_time);
        }
    }

    /**
     * Static, so every GridAdapter shares the stage list last loaded by updateStages.
     */
    public static ArrayList<Long> stageList = null;

}
