/*
 * Backs a list of radio history songs, one row per item, none of them selectable. getView reuses
 * or inflates a row and fills in the song, the upper-cased artist and the album. It stores the
 * item as the row's tag and handles taps itself: when the app preference allows, a tap starts a
 * search for that artist and song through Utils.searchOnPlay. The adapter keeps the list it was
 * given, so a caller that changes that list must call notifyDataSetChanged to refresh the rows.
 */
package com.bridania.master.radio.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayer.RadioHistorySongItem;
import com.bridania.master.util.Utils;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class RadioHistoryAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    public static final String TAG = RadioHistoryAdapter.class.getSimpleName();

    private static final ReentrantLock lock = new ReentrantLock();

    public final Context context;
    public final List<RadioHistorySongItem> items;

    public RadioHistoryAdapter(Context context, List<RadioHistorySongItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * With every row disabled, ListView does not dispatch item clicks; taps go to the row's own
     * click listener set in getView.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return i;
    }

    @Override
    public View getView(int position, View theView, ViewGroup vg) {
        View convertView = theView;
        if (convertView == null) {
            // Inflating without a parent means layout parameters on the row layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.radio_history_list_item, null);
        }
        TextView song = (TextView) convertView.findViewById(R.id.radio_history_list_item_song);
        TextView artist = (TextView) convertView.findViewById(R.id.radio_history_list_item_artist);
        TextView album = (TextView) convertView.findViewById(R.id.radio_history_list_item_album);

        RadioHistorySongItem item = items.get(position);

        song.setText(item.song);
        artist.setText(item.artist.toUpperCase());
        album.setText(item.album);

        // The click listener reads this tag, so a recycled row resolves to the item it is
        // currently bound to.
        convertView.setTag(item);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PreferencesFactory.getActiveAppPreferences().isRadioHistoryPlaySearchEnabled()) {
                    RadioHistorySongItem item = (RadioHistorySongItem) v.getTag();
                    Utils.searchOnPlay(context, item.artist, item.song);
                }
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
