/*
 * Binds a list of menu items to poi_detail_menu_item rows, with view lookups cached in an
 * ItemViewHolder kept in each row's tag. For each row, getView builds a MapPinItemSaved from the
 * item id and derives the added count and button state from it. It also attaches a new
 * AddButtonClickListener, which calls back into bindButtons and bindAddedCount to update that
 * single row. myMenuEnabled chooses between the add button with its count label and the review
 * button. Review clicks go to the optional OnReviewClickListener with the item id. fragmentManager
 * must be set for a reviewed item's add button to open its dialog.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bridania.master.R;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

public class MapPinItemsAdapter extends ArrayAdapter<MapPinItems> {

    public static final int DEFAULT_VALUE = 0;
    public final LayoutInflater mInflater;
    public Context context;
    public OnReviewClickListener reviewClickListener;
    public FragmentManager fragmentManager;
    public boolean myMenuEnabled;

    public MapPinItemsAdapter(Context context, List<MapPinItems> list) {
        // Passes no fragment manager and takes the my-menu flag from the active app preferences.
        this(context, list, null, PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled());
    }

    public MapPinItemsAdapter(Context context, List<MapPinItems> mapPinItems, FragmentManager fragmentManager, boolean myMenuEnabled) {
        super(context, R.layout.poi_detail_menu_item, mapPinItems);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.myMenuEnabled = myMenuEnabled;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's model id, the same id that is placed in the button tags and
        // passed to onReviewClick.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and the holder is created only when a row is first inflated, then
        // fetched from the tag. Every view below must therefore be set on each call, or a previous
        // item's state would show through.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.poi_detail_menu_item, null);
            ItemViewHolder cachedView = new ItemViewHolder(convertView);
            convertView.setTag(cachedView);
        }

        MapPinItems item = getItem(position);

        final long itemId = item.getId();

        ItemViewHolder cachedView = (ItemViewHolder) convertView.getTag();

        // The image is loaded even when the item hides it; visibility is decided separately just
        // below.
        ImageLoader.loadImage(cachedView.image.getContext(), item.getListViewImageUrl(), cachedView.image);

        if (item.shouldShowImage()) {
            cachedView.image.setVisibility(View.VISIBLE);
        } else {
            cachedView.image.setVisibility(View.GONE);
        }

        long addedCount = item.getTries();
        MapPinItemSaved saved = new MapPinItemSaved(itemId);

        // One is added when the item is on the user's menu, or when it is tried and its saved
        // record is dirty. For example, 7 tries on an item that is on the menu shows "Added 8
        // Times".
        if (saved.isUserMenu() || (saved.isTried() && saved.isDirty())) {
            addedCount += 1;
        }

        cachedView.name.setText(item.getTitle());

        if (!TextUtils.isEmpty(item.getItemDescription())) {
            cachedView.infoText.setText(item.getItemDescription());
        } else {
            cachedView.infoText.setText(context.getString(R.string.vendor_no_description));
        }

        cachedView.reviewCount.setText("(" + item.getNumberOfReviews() + ")");
        // The average is rounded to whole stars, so 3.5 becomes 4 and 3.49 becomes 3.
        int rating = (int) Math.round(item.getAverageRating());
        cachedView.ratingHolder.setRating(rating);

        // A null price range hides the whole price holder; an empty string would still show it.
        if (item.getPriceRange() != null) {
            cachedView.price.setText(item.getPriceRange());
            cachedView.priceHolder.setVisibility(View.VISIBLE);
        } else {
            cachedView.priceHolder.setVisibility(View.GONE);
        }

        cachedView.reviewButton.setTag(itemId);
        cachedView.addButton.setTag(itemId);

        bindAddedCount(cachedView, addedCount);

        // Only one of the two buttons is shown at a time, and the count label only appears
        // alongside the add button.
        if (myMenuEnabled) {
            cachedView.addButton.setVisibility(View.VISIBLE);
            cachedView.reviewButton.setVisibility(View.GONE);
            cachedView.addedCountLabel.setVisibility(View.VISIBLE);
        } else {
            cachedView.addButton.setVisibility(View.GONE);
            cachedView.addedCountLabel.setVisibility(View.GONE);
            cachedView.reviewButton.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind so that it holds this row's saved record and
        // holder. This replaces the listener left by the row's previous item.
        cachedView.addButton.setOnClickListener(new AddButtonClickListener(this, saved, cachedView, item));

        // The bindButtons call further down sets the add button's image, visibility and text again
        // in every case, so its values are the ones that end up shown.
        if (saved.isReviewed()) {
            cachedView.addButtonImage.setImageResource(R.drawable.pencil_ic_small);
            cachedView.addButtonText.setText(R.string.my_menu_view);
        } else if (saved.isTried()) {
            cachedView.addButtonImage.setVisibility(View.GONE);
            cachedView.addButtonText.setText(R.string.my_menu_reviewed);
        }

        if (saved.isReviewed()) {
            cachedView.reviewButtonText.setText(parent.getContext().getString(R.string.my_menu_reviewed));
        } else {
            cachedView.reviewButtonText.setText(parent.getContext().getString(R.string.my_menu_review_btn_txt));
        }

        cachedView.reviewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap is forwarded only if a listener has been registered; otherwise the
                // review button does nothing.
                if (reviewClickListener != null) {
                    reviewClickListener.onReviewClick(itemId);
                }
            }
        });

        bindButtons(cachedView, saved.isUserMenu(), saved.isReviewed());

        if (!TextUtils.isEmpty(item.getSubTypeListString())) {
            cachedView.subtypeText.setText(item.getSubTypeListString());
            cachedView.subtypeHolder.setVisibility(View.VISIBLE);
        } else {
            cachedView.subtypeHolder.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Styles the add button from two flags, and a reviewed item takes precedence over the
     * user-menu flag. The same method is used by getView and by both click listeners, so a row
     * looks the same after a tap as after a rebind.
     */
    public final void bindButtons(ItemViewHolder holder, boolean isUserMenu, boolean isReviewed) {
        // If the user has reviewed, user menu can only be to view the reviews
        if (isReviewed) {
            holder.addButtonImage.setVisibility(View.VISIBLE);
            holder.addButtonImage.setImageResource(R.drawable.pencil_ic_small);
            holder.addButtonText.setText(R.string.my_menu_view);
            holder.addButton.setBackgroundResource(R.drawable.rectangle_bg_u);
        } else {
            holder.addButtonImage.setVisibility(View.VISIBLE);
            holder.addButtonText.setText(isUserMenu ? R.string.my_menu_remove_btn_txt : R.string.my_menu_add);
            holder.addButtonText.setTextColor(
                    context.getResources().getColorStateList(isUserMenu ? R.color.rectangle_btn_selector_s : R.color.rectangle_btn_selector)
            );

            holder.addButtonImage.setImageResource(isUserMenu ? R.drawable.minus_ic_small : R.drawable.plus_ic_small);
            if (isUserMenu) {
                // SRC_ATOP paints the color over the icon's opaque pixels. The remove state gets
                // light gray, and the add state gets the app accent color.
                holder.addButtonImage.getDrawable().setColorFilter(context.getResources().getColor(R.color.lt_gray), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.addButtonImage.getDrawable().setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.SRC_ATOP);
            }
            holder.addButton.setBackgroundResource(isUserMenu ? R.drawable.rectangle_bg_gray : R.drawable.rectangle_bg_u);
        }
    }

    /**
     * Negative counts are clamped to zero, and only exactly 1 uses the singular, so 0 shows "Added
     * 0 Times".
     */
    public final void bindAddedCount(ItemViewHolder holder, long addedCount) {
        if (addedCount < 0) {
            addedCount = 0L;
        }
        if (addedCount == 1) {
            holder.addedCountLabel.setText("Added 1 Time");
        } else {
            holder.addedCountLabel.setText("Added " + addedCount + " Times");
        }
    }

    public void setOnReviewClickListener(OnReviewClickListener listener) {
        reviewClickListener = listener;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    public static class ItemViewHolder {

        public TextView name;
        public TextView price;
        public TextView reviewCount;
        public TextView infoText;
        public RatingHolder ratingHolder;
        public LinearLayout addButton;
        public LinearLayout reviewButton;
        public TextView reviewButtonText;
        public FestTextView addButtonText;
        public ImageView addButtonImage;
        public TextView addedCountLabel;
        public ImageView image;
        public TextView subtypeText;
        public View subtypeHolder;
        public View priceHolder;

        public ItemViewHolder(View convertView) {
            image = convertView.findViewById(R.id.poi_detail_menu_img);
            name = convertView.findViewById(R.id.poi_detail_menu_item_name);
            price = convertView.findViewById(R.id.poi_detail_menu_price);
            reviewCount = convertView.findViewById(R.id.poi_detail_menu_reviews);
            infoText = convertView.findViewById(R.id.poi_detail_menu_info_text);
            ratingHolder = convertView.findViewById(R.id.poi_detail_menu_rating);
            reviewButton = convertView.findViewById(R.id.poi_detail_menu_review_btn);
            reviewButtonText = convertView.findViewById(R.id.poi_detail_menu_review_btn_txt);
            addButton = convertView.findViewById(R.id.poi_detail_menu_add_btn);
            addButtonImage = convertView.findViewById(R.id.poi_detail_menu_add_btn_img);
            addButtonText = convertView.findViewById(R.id.poi_detail_menu_add_btn_txt);
            addedCountLabel = convertView.findViewById(R.id.poi_detail_menu_add_lbl);
            subtypeText = convertView.findViewById(R.id.poi_detail_menu_subtype);
            subtypeHolder = convertView.findViewById(R.id.poi_detail_menu_subtype_holder);
            priceHolder = convertView.findViewById(R.id.poi_detail_menu_price_holder);
        }
    }

    /**
     * Receives the model id of the item whose review button was tapped.
     */
    public interface OnReviewClickListener {

        void onReviewClick(long id);
    }
}
