/*
 * Adapts a PartnersDataSet for a list view, drawing each partner only as an image loaded from its
 * 2x image reference. Count, items and ids all read the shared partnerList by reference, so the
 * adapter shows whatever order the list has, such as the sort PartnersFragment applies before
 * building it. Rows are recycled through a view holder kept in each row's tag.
 */
package com.bridania.master.lineup.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Partners;
import com.bridania.master.util.ImageLoader;

public class PartnersAdapter extends LifeCycleAdapter {

    public final PartnersDataSet mData;
    public final LayoutInflater mInflater;

    public PartnersAdapter(Context context, PartnersDataSet data){
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {

        return mData.partnerList.size();
    }

    @Override
    public Partners getItem(int i) {
        return mData.partnerList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the partner's own id rather than the position. PartnersFragment uses it on
        // click to look up the PARTNERS model.
        return getItem(i).getId();
    }

    public String getItemName(int i){
        return getItem(i).getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PartnerViewHolder viewHolder;
        Partners item = mData.partnerList.get(position);

        if(convertView == null) {
            // The view holder is stored in the tag, so a recycled row skips findViewById and only
            // swaps its image.
            convertView = mInflater.inflate(R.layout.partners_list_item, null);
            viewHolder = new PartnerViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PartnerViewHolder) convertView.getTag();
        }

        // Clearing first keeps a recycled row from showing the previous partner's image if the new
        // one is not set at once.
        viewHolder.image.setImageBitmap(null);
        ImageLoader.loadImage(viewHolder.image.getContext(), item.getImage2x(), viewHolder.image);

        return convertView;
    }


    public static class PartnerViewHolder {

        public final ImageView image;

        public PartnerViewHolder(View view){
            image = view.findViewById(R.id.partnerview);
        }
    }




}
