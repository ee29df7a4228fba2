/*
 * Feeds a list view with review rows from a ReviewsDataSet. Count, items and ids come straight
 * from the set's reviewList, so that list must be assigned before the adapter is used. getView
 * inflates or reuses a row, binds the title, text, formatted date and rating through a new holder,
 * and alternates the row background by position.
 */
package com.bridania.master.profile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.Utils;

public class ReviewsAdapter extends BaseAdapter {
    public static final String TAG = ReviewsAdapter.class.getSimpleName();

    /**
     * Holds a shared reference, not a copy, and reviewList is read again on every call.
     */
    public com.bridania.master.profile.ReviewsDataSet dataSet;

    public ReviewsAdapter(com.bridania.master.profile.ReviewsDataSet dataSet) {
        super();
        this.dataSet = dataSet;
    }

    @Override
    public int getCount() {
        return dataSet.reviewList.size();
    }

    @Override
    public ReviewModel getItem(int position) {
        return dataSet.reviewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        ReviewModel r = getItem(position);
        // Returns the review's own id rather than the position, so the id follows the review, not
        // its row.
        return r.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when no row is offered for reuse; recycled rows are rebound
        // below.
        if(convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

            convertView = mInflater.inflate(R.layout.vendor_detail_review_item, null);
        }

        if(dataSet == null || dataSet.reviewList.size() == 0) {
            return null;
        }

        ReviewModel r = getItem(position);
        // A new holder is built on every bind, even for recycled rows, so the view lookups run
        // each time; the tag is set but never read here.
        ReviewViewHolder vh = new ReviewViewHolder(convertView);

        convertView.setTag(vh);

        // Reviews can carry no title or the literal text "null" as a title; such titles are hidden.
        if (r.getTitle() == null || r.getTitle().trim().equalsIgnoreCase("null")) {
            vh.titleView.setVisibility(View.GONE);
        }
        else {
            // A recycled row hidden earlier is made visible again here.
            vh.titleView.setVisibility(View.VISIBLE);
            vh.titleView.setText(r.getTitle().trim());
        }

        String reviewtext = r.getReviewText().trim();
        vh.bodyView.setText(reviewtext);
        vh.dateView.setText(Utils.getReviewTime(r.getReviewDateTime()));
        vh.ratingBar.setRating(r.getRating());

        // Even positions (0, 2, 4) get the first color and odd ones the second, giving striped
        // rows; both branches set a color, so a recycled row never keeps its old stripe.
        if(position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#ECECEC"));
        }
        else {
            convertView.setBackgroundColor(Color.parseColor("#DCDCDC"));
        }

        return convertView;
    }

    public class ReviewViewHolder {
        public TextView titleView;
        public TextView bodyView;
        public RatingHolder ratingBar;
        public TextView dateView;


        public ReviewViewHolder(View v) {
            this.titleView = (TextView) v.findViewById(R.id.reviewed_title);
            this.dateView = (TextView) v.findViewById(R.id.reviewed_date);
            this.bodyView = (TextView) v.findViewById(R.id.reviewed_text);
            this.ratingBar = (RatingHolder) v.findViewById(R.id.reviewed_stars);
        }
    }
}
