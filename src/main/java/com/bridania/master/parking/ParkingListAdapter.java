/*
 * Backs the parking list with a ParkingListData holder: each row shows a parking's name, a fixed
 * parking icon and the parking's location, and each row id is the parking's id. setData swaps the
 * holder without refreshing the list, so callers follow it with notifyDataSetChanged, as
 * ParkingListFragment does.
 */
package com.bridania.master.parking;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Parking;

public class ParkingListAdapter extends LifeCycleAdapter {

    public ParkingListFragment.ParkingListData listData;

    public ParkingListAdapter(ParkingListFragment.ParkingListData data) {
        super();
        listData = data;
    }

    @Override
    public Parking getItem(int position) {
        return listData.parkings.get(position);
    }

    @Override
    public int getCount() {
        return listData.parkings.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are parking ids rather than positions, so a clicked row's id can identify its
        // parking directly.
        return listData.parkings.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParkingViewHolder holder;
        // A recycled row already carries its holder as its tag; only new rows are inflated and
        // given one.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.parking_list_item, null);
            holder = new ParkingViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ParkingViewHolder) convertView.getTag();
        }

        Parking parking = listData.parkings.get(position);

        holder.nameView.setText(parking.getName());

        holder.imageView.setImageResource(R.drawable.parking_detail_icon);

        holder.subtextView.setText(parking.getLocation());

        return convertView;
    }

    public void setData(ParkingListFragment.ParkingListData data) {
        // Does not notify the list; callers must call notifyDataSetChanged after this.
        listData = data;
    }

    /**
     * Caches the image, name and subtext views of one parking_list_item row.
     */
    public static class ParkingViewHolder {
        public final TextView nameView;
        public final ImageView imageView;
        public final TextView subtextView;

        public ParkingViewHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.parking_list_item_image);
            nameView = (TextView) v.findViewById(R.id.parking_list_item_name);
            subtextView = (TextView) v.findViewById(R.id.parking_list_item_subtext);
        }
    }
}
