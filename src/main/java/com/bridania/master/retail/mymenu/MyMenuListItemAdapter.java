/*
 * Puts MyMenuListItem rows from a MyMenuListItemDataSet into list views, reusing recycled views
 * through a ViewHolder kept in each view's tag. Each row's button sends the item's id and model
 * type to a MenuReviewCallback: view the review if the saved state says it is reviewed, otherwise
 * write one. getItemId returns MyMenuListItem.getId, which the fragment's click handler uses to
 * open the detail screen.
 */
package com.bridania.master.retail.mymenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.ImageLoader;

import java.util.Locale;

public class MyMenuListItemAdapter extends LifeCycleAdapter {

    public MyMenuListItemDataSet dataSet;
    public MyMenuFragment.MenuReviewCallback reviewCallback;

    /**
     * Builds the adapter without a review callback.
     */
    public MyMenuListItemAdapter(MyMenuListItemDataSet dataSet) {
        this(dataSet, null);
    }

    @Override
    public MyMenuFragment.MyMenuListItem getItem(int position) {
        return dataSet.listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    public MyMenuListItemAdapter(MyMenuListItemDataSet dataSet, MyMenuFragment.MenuReviewCallback reviewCallback) {
        this.dataSet = dataSet;
        this.reviewCallback = reviewCallback;
    }

    @Override
    public int getCount() {
        return dataSet.listItems.size();
    }

    public MyMenuListItemDataSet getData() {
        return dataSet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view is inflated only when there is none to recycle. The holder is stored in the tag,
        // so the child views are looked up once per inflated view.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.my_menu_list_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        final MyMenuFragment.MyMenuListItem item = dataSet.listItems.get(position);

        holder.name.setText(item.getTitle());
        holder.vendor.setText(item.getLocation());
        // The rating is truncated, not rounded: 4.7 shows as 4.
        holder.rating.setRating((int) item.getAverageRating());
        // The default picture is set first, so a recycled row does not keep the previous row's
        // image until loadImage replaces it.
        holder.image.setImageResource(R.drawable.list_view_default_ic);

        // The text is set to VIEW for a reviewed item and restored to the layout's text otherwise.
        if (item.getUserPOI().isReviewed()) {
            holder.addToMenuText.setText("VIEW");

        } else {
            holder.addToMenuText.setText(holder.defaultAddToMenuText);
        }

        // A new listener is attached on every bind. It captures this row's item, so a recycled
        // view never acts on an earlier row.
        holder.hadButton.setTag(getItemId(position));
        holder.hadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (item.getUserPOI().isReviewed()) {
                    // open display review dialog
                    MyMenuListItemAdapter.this.reviewCallback.onClickViewReview(item.getId(), item.getModelType());
                } else {
                    MyMenuListItemAdapter.this.reviewCallback.onClickWriteReview(item.getId(), item.getModelType());
                }
            }
        });

        // Only a count of exactly 1 uses the singular; 0 shows "0 Reviews".
        if (item.getReviewCount() == 1) {
            holder.reviewsLabel.setText("1 Review");
        } else {
            holder.reviewsLabel.setText(item.getReviewCount() + " Reviews");
        }

        ImageLoader.loadImage(holder.image.getContext(), item.getImgUrl(), holder.image);

        // A price of 0, which every POI row has, hides the whole price holder.
        if (item.getPrice() != 0) {
            // Formats with two decimals, so 4.5 shows as 4.50, 4.25 as 4.25, and 4.0 as 4.00.
            String price = String.format(Locale.US, "%.2f", item.getPrice());
            // A preference decides whether the dollar sign is shown: with it 4.5 shows as "$4.50",
            // without it "4.50".
            String retval = PreferencesFactory.getActiveAppPreferences().showMyMenuDollarSign() ? "$" + price : price;

            holder.price.setText(retval);
            holder.priceHolder.setVisibility(View.VISIBLE);
        } else {
            holder.priceHolder.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView vendor;
        public TextView reviewsLabel;
        public RatingHolder rating;
        public LinearLayout hadButton;
        public TextView price;
        public LinearLayout priceHolder;
        public TextView addToMenuText;
        public CharSequence defaultAddToMenuText;

        public ViewHolder(View v) {
            image = (ImageView) v.findViewById(R.id.my_menu_list_item_image);
            name = (TextView) v.findViewById(R.id.my_menu_list_item_name);
            vendor = (TextView) v.findViewById(R.id.my_menu_list_item_vendor);
            reviewsLabel = (TextView) v.findViewById(R.id.my_menu_reviews_label);
            rating = (RatingHolder) v.findViewById(R.id.my_menu_list_item_rating);
            price = (TextView) v.findViewById(R.id.poi_list_item_price);
            priceHolder = (LinearLayout) v.findViewById(R.id.my_menu_list_item_price_holder);
            hadButton = (LinearLayout) v.findViewById(R.id.my_menu_list_item_had_btn);

            addToMenuText = (TextView) v.findViewById(R.id.poi_detail_add_to_menu_txt);
            // The layout's text is saved before any bind can change it to VIEW, so recycled rows
            // can be set back to it.
            defaultAddToMenuText = addToMenuText.getText();
        }
    }
}
