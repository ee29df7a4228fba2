/*
 * Lists prize lines from a string-array resource under a title, one text row per array entry, on a
 * colored background. PrizesAdapter maps each position straight to an array entry and treats a
 * null array as zero rows.
 */
package com.bridania.master.cysatra;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;

public class CysaTraPrizesFragment extends BaseListFragment {

    public PrizesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.photo_bingo_prizes_title));
        // The adapter is built in onCreate, before any view exists, and uses the activity as its
        // inflation context.
        adapter = new PrizesAdapter(getActivity(), getResources().getStringArray(R.array.photo_bingo_prizes));
        setListAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(this.getResources().getColor(R.color.photo_bingo_prizes_bg));
    }


    public static class PrizesAdapter extends BaseAdapter {

        public Context context;
        public String[] prizes;

        public PrizesAdapter(Context context, String[] prizes) {
            this.context = context;
            this.prizes = prizes;
        }

        @Override
        public int getCount() {
            // A null array gives a count of 0, so the list shows no rows and getView is not asked
            // for any.
            return (prizes != null) ? prizes.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // A position at or past the end returns null instead of throwing.
            if (prizes != null && position < prizes.length) {
                return prizes[position];
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused as they are. A new row is inflated without a parent, so
                // layout params on the row XML's root are not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.photo_bingo_prizes_item, null);
            }

            ((TextView) convertView.findViewById(R.id.photo_bingo_prizes_item_prize)).setText((prizes != null && position < prizes.length) ? prizes[position] : null);
            return convertView;
        }
    }
}
