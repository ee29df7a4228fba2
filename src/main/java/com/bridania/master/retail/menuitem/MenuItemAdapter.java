/*
 * Builds the list rows for menu items. Each row shows an image or a default icon, the title, the
 * name of the POI that the model core returns for the item's map pin, an optional price range, an
 * optional rating with a review count, and an add/remove toggle button. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag, and it shows or hides the location and price
 * holders on every bind. The toggle's look is set by updateButtonState, which getView calls with
 * the item's saved state. That method is public and takes the holder, so other code that holds
 * both can refresh the button.
 */
package com.bridania.master.retail.menuitem;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import app.menu.saved.SavedPinToggleListener;

import java.util.ArrayList;

public class MenuItemAdapter extends LifeCycleAdapter {

	@SuppressWarnings("unused")
	public static final String TAG = MenuItemAdapter.class.getSimpleName();

	/**
	 * The list the adapter reads from. A null list is treated as empty by getCount, and through it
	 * by getItem and getItemId.
	 */
	public ArrayList<MapPinItems> items;
	public ModelCore core;
    public Context context;

	public MenuItemAdapter(ArrayList<MapPinItems> data, Context context) {
		this.items = data;
		this.core = ModelCore.getCore();
        this.context = context;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public MapPinItems getItem(int position) {
		// Null is returned only when the list is empty. On a non-empty list, a position outside
		// the list throws from ArrayList.get.
		if(getCount() == 0) {
			return null;
		}

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		MapPinItems item = getItem(position);

		// Returns 0 as the id when there is no item, so an empty adapter still answers without
		// throwing.
		return item == null ? 0 : item.getId();
	}

	/**
	 * When inUserMenu is true, the button gets the remove text, a minus icon tinted light gray and
	 * a gray background. Otherwise it gets the add text, a plus icon tinted with the active app's
	 * accent color, and the default background.
	 */
	public final void updateButtonState(ViewHolder holder, boolean inUserMenu) {

		holder.reviewButtonImage.setVisibility(View.VISIBLE);

		holder.reviewButtonText.setText(inUserMenu ? R.string.my_menu_remove_btn_txt : R.string.my_menu_add);
		holder.reviewButtonText.setTextColor(context.getResources().getColorStateList(inUserMenu ? R.color.rectangle_btn_selector_s : R.color.rectangle_btn_selector));

        holder.reviewButtonImage.setImageResource(inUserMenu ? R.drawable.minus_ic_small : R.drawable.plus_ic_small);
        if (inUserMenu) {
        	// The tint is applied after setImageResource, so it colors the drawable that was just
        	// set. SRC_ATOP keeps the icon's shape and replaces its color.
        	holder.reviewButtonImage.getDrawable().setColorFilter(context.getResources().getColor(R.color.lt_gray), PorterDuff.Mode.SRC_ATOP);
        } else {
        	holder.reviewButtonImage.getDrawable().setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        }

		holder.reviewButton.setBackgroundResource(inUserMenu ? R.drawable.rectangle_bg_gray : R.drawable.rectangle_bg_u);
	    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A layout is inflated only when there is no recycled view. The ViewHolder goes into the
		// tag, so the findViewById lookups run once per row view and not once per bind.
		if(convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_list_item, parent, false);

			convertView.setTag(new ViewHolder(convertView));
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		MapPinItems item = getItem(position);

		String imageUrl = item.getListViewImageUrl();

        // A null URL, an empty string or a single space falls back to the default icon. Any other
        // string, including other whitespace, goes to the image loader.
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase(" ")){
            ImageLoader.loadImage(holder.image.getContext(), item.getListViewImageUrl(), holder.image);
        } else {
            holder.image.setImageResource(R.drawable.list_view_default_ic);
        }

		holder.name.setText(item.getTitle());

        // A failed POI lookup hides the location holder, so a recycled row never shows the
        // previous item's location.
        try {
            // This runs on every bind, so a row always shows the POI for its current item's map
            // pin.
            POI poi = (POI) this.core.requestModel(Model.ModelType.POI, item.getMapPinId());

            holder.location.setText(poi.getName());
            holder.locationHolder.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            // no POI for this map pin yet
            holder.locationHolder.setVisibility(View.GONE);
        }

		// Only null hides the price. An empty string still shows the holder with blank text.
		if(item.getPriceRange() != null) {
            holder.price.setText(item.getPriceRange());
			holder.priceHolder.setVisibility(View.VISIBLE);
		}
		else {
			holder.priceHolder.setVisibility(View.GONE);
		}

		Context context = parent.getContext();

		if (PreferencesFactory.getActiveAppPreferences().menuItemReviewsEnabled()) {

			// The average is rounded to the nearest whole star, so 3.5 becomes 4 and 3.49 becomes
			// 3.
			holder.rating.setRating((int) Math.round(item.getAverageRating()));

			long numReviews = item.getNumberOfReviews();
			// The plural label is used for zero and for more than one. For example, 0 gives "0"
			// plus reviews_label, 1 gives review_label, and 5 gives reviews_label.
			String reviewLabel = context.getString(numReviews > 1 || numReviews == 0 ? R.string.reviews_label : R.string.review_label);

			holder.reviews.setText(item.getNumberOfReviews() + " " + reviewLabel);

		} else {
			holder.rating.setVisibility(View.GONE);
			holder.reviews.setVisibility(View.GONE);
		}

		context = holder.reviewButton.getContext();

		// A new MapPinItemSaved keyed on the item id is made on each bind. Its isUserMenu result
		// decides the button's initial state below.
		MapPinItemSaved savedItem = new MapPinItemSaved(item.getId());

		holder.reviewButton.setVisibility(View.VISIBLE);

		// Setting a new listener replaces the one left on a recycled row, so a click always acts
		// on the item now shown.
		holder.reviewButton.setOnClickListener(new SavedPinToggleListener(this, savedItem, context, holder));

		updateButtonState(holder, savedItem.isUserMenu());

		return convertView;
	}

	/**
	 * Holds the row's views, looked up once from poi_list_item. Each cast must match the view type
	 * in the layout, or construction throws ClassCastException.
	 */
	public class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView location;
		public LinearLayout locationHolder;
		public TextView price;
		public LinearLayout priceHolder;
		public RatingHolder rating;
		public TextView reviews;

		public LinearLayout reviewButton;
		public FestTextView reviewButtonText;
		public ImageView reviewButtonImage;

		public ViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.poi_list_item_image);
			name = (TextView) view.findViewById(R.id.poi_list_item_name);
			location = (TextView) view.findViewById(R.id.poi_list_item_location);
			locationHolder = (LinearLayout) view.findViewById(R.id.poi_list_item_location_holder);
            price = (TextView) view.findViewById(R.id.poi_list_item_price);
			priceHolder = (LinearLayout) view.findViewById(R.id.poi_list_item_price_holder);
			rating = (RatingHolder) view.findViewById(R.id.list_rating);
			reviews = (TextView) view.findViewById(R.id.list_item_reviews);
			reviewButton = (LinearLayout) view.findViewById(R.id.poi_list_review_btn);
			reviewButtonText = (FestTextView) view.findViewById(R.id.poi_list_review_btn_txt);
			reviewButtonImage = (ImageView) view.findViewById(R.id.poi_list_review_btn_img);
		}
	}
}
