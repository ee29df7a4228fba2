/*
 * Shows one parking location as a profile page with a single About tab and a list of reviews.
 * onViewCreated reads the id from the arguments, fetches the Parking model from ModelCore and
 * registers this fragment as loader of a per-parking data set. load and reload fill the reviews
 * field, newest first. onReady then builds the tabs, header, About section and review rows from
 * the parking and reviews fields, so parking must be set before a load runs and reviews must be
 * filled before onReady binds them.
 */
package com.bridania.master.parking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.model.VendorReview;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.share.Share;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParkingDetailFragment extends ProfileFragment implements
        DataSet.DataSetLoader {
	
	public static final String TAG4 = ParkingDetailFragment.class.getSimpleName();
	/**
	 * Passed to onClickReadMore when the read row is tapped; bindAboutData sets it true only when
	 * the description is empty.
	 */
	public boolean readMoreEnabled = true;
	public boolean hasAboutTab;
	/**
	 * Set by bindAboutData to the About section's map text view, and only when the parking has a
	 * location; onResume recolors it.
	 */
	public TextView locationText;
	/**
	 * Reviews for this parking, sorted newest first by loadReviews and read by bindReviewData.
	 */
	public List<ReviewModel> reviews;	
	public ProgressDialog progressDialog;
    public String progressMessage;
	
	public Parking parking;

    public ParkingDetailFragment(){
		super();
	}
	
	/**
	 * Stores the id under the "PARKING_ID" argument key, which is the key onViewCreated reads
	 * back.
	 */
	public static ParkingDetailFragment newInstance(long id) {
		ParkingDetailFragment instance = new ParkingDetailFragment();

		Bundle args = new Bundle();
		args.putLong("PARKING_ID", id);
		instance.setArguments(args);
		return instance;
	}
	
	@Override
	public DataSet load() {
		loadReviews();
		return null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(final View v) {
		// The About read-more row acts on the current readMoreEnabled flag; every other click goes
		// to the profile base class.
		if (v.getId() == R.id.artist_detail_about_read_container)
			onClickReadMore(readMoreEnabled);
		else
			super.onClick(v);
	}

    @Override
    public void onClickMap(){
        Intent intent = new Intent(getContext(), MapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("map_id", parking.getPreferredMapId());
        bundle.putString("pin_type", "PARKING");
        bundle.putLong("pin_id", parking.getId());
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onReady(final DataSet result) {
		// The load may finish after the fragment has left its activity; resources are then
		// unavailable, so binding is skipped.
		if (getActivity() == null) {
			return;
		}

		// setTabs sets hasAboutTab, which bindAllData checks, so the tabs must be built before any
		// data is bound.
		setTabs();
		chooseTab(getResources().getInteger(R.integer.AP_PARKING_DETAIL_OPENING_TAB));

		bindAllData();

		ModelQueries.getParkingDisplayName(DatabaseFactory.getAppDatabase(), parking.getTypeId());

        setMinScrollHeight();
    }
	
	@Override
	public String getAnalyticModelName() {
		return "Parking";
	}

    @Override
    public boolean canShare() {
        return PreferencesFactory.getActiveAppPreferences().isParkingSharingEnabled();
    }

    @Override
    public void onClickShare(){
        // Shares the parking, then logs a share event tagged with the parking category and the
        // parking's name.
        Share s = new Share();

        s.shareModel(getContext(), parking);

        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_parking));
        bundle.putString(getString(R.string.analytics_param_key_name), parking.getName());

        AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_share), bundle);
    }

	@Override
	public void onResume() {
		super.onResume();
		// locationText stays null until bindAboutData finds a location; the catch keeps resume
		// going in that case.
		try {
			locationText.setTextColor(Color.parseColor("#3f3f3f"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		new View(getActivity());

        // The progress dialog is only configured here, as indeterminate and not cancelable.
        progressMessage = getString(R.string.pull_to_refresh_pull_label);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

			long parkingId = getArguments().getLong("PARKING_ID");

			try{
				// If the model request throws, the stack trace is printed and parking keeps its
				// previous value.
				parking = (Parking) ModelCore.getCore().requestModel(
						Model.ModelType.PARKING, parkingId);
			}
			catch(Exception e){
				e.printStackTrace();
			}

            DataSet.DataSetLoader loader = this;
			// The data set key is "POI" plus the parking id, e.g. POI42 for id 42, so each parking
			// gets its own data set with this fragment as its loader.
			ModelCore.getCore().requestDataSet("POI" + parking.getId(), loader);
	}

	/**
	 * Keeps reviews whose text is non-null and not the literal "null" in any case; empty text is
	 * kept. E.g. texts "Great", null, "NULL", "" give a list holding "Great" and "".
	 */
	public ArrayList<VendorReview> deleteBlankReviews(List<VendorReview> reviews){
		int ReviewsSize = reviews.size();
		ArrayList<VendorReview> NewReviews = new ArrayList<VendorReview>();
		for(int i = 0; i < ReviewsSize ; i++){
			String checkForEmptyReviewText = reviews.get(i).getReviewText();
			if (checkForEmptyReviewText != null && !(checkForEmptyReviewText.equalsIgnoreCase("null"))){
				NewReviews.add(reviews.get(i));
			}	
		}
		return NewReviews;
	}
	
	public void loadReviews() {
		Database db = DatabaseFactory.getAppDatabase();
		// Needs parking to be set; the returned list is then sorted in place.
		reviews = ModelQueries.getReviewsByPOI(db, parking.getId());

		// Sorts descending by review date-time: a review at 200 comes before one at 100, and equal
		// times keep their relative order because Collections.sort is stable.
		Collections.sort(reviews, new Comparator<Object>() {
			public int compare(Object first, Object second) {
				ReviewModel reviewOne = (ReviewModel) first;
				ReviewModel reviewTwo = (ReviewModel) second;
				if (reviewOne.getReviewDateTime() < reviewTwo.getReviewDateTime()) {
					return 1;
				} else if (reviewOne.getReviewDateTime() > reviewTwo.getReviewDateTime()){
					return -1;
				} else {
					return 0;
				}}});
		}
	
	
	public void setTabs() {
		ArrayList<TabDataSet> tabsData = new ArrayList<TabDataSet>();

		// POI Tabs

		tabsData.add(new TabDataSet(0, mProfileAbout, getSortOrder(AppPreferences.ProfileTab.PARKING_ABOUT)));
		// Only the About tab is ever added, so once this runs bindAllData always binds the About
		// section.
		hasAboutTab = true;
		// Tabs are ordered by the sort order configured for the parking About tab, and their names
		// are passed on in that order.
		sortTabs(tabsData);

		ArrayList<String> tabs = new ArrayList<String>();
		for (TabDataSet item : tabsData) {
			tabs.add(item.name);
		}
		setupProfileTabs(tabs);
	}
	
	@Override
	public boolean canLike() {
		return false;
	}
	
	public void bindAllData() {
		setupHeaderTitle(parking.getName());
		String locationText = parking.getLocation();
		// A preferred map id of 0 means no map pin; a latitude or longitude of exactly 0 counts as
		// having no coordinates.
		boolean hasMapPin = parking.getPreferredMapId() != 0;
		boolean hasCoordinates = parking.getLat() != 0 && parking.getLon() != 0;
		// With a pin and coordinates but no location text, the header shows the see-on-map string
		// instead; a null location that gets no substitute leaves the header location unset.
		if (hasMapPin && hasCoordinates && (locationText == null || locationText.isEmpty())) locationText = getString(R.string.see_on_map);
		if (locationText != null) setupHeaderLocation(locationText, hasMapPin);
		if (hasAboutTab)
			bindAboutData();
		bindReviewData();
	}

	public void bindAboutData() {
		LinearLayout detailLayout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.profile_detail_about, null);
		registerForClickListener(this, detailLayout,
				new int[]{R.id.artist_detail_about_read_container,
				R.id.artist_detail_about_map_container,
				R.id.artist_detail_about_facebook_container});

		AboutViewHolder holder = new AboutViewHolder(detailLayout);
		String poiText = parking.getDescription();
		// Text starting with '<' is treated as HTML and shown in the web view; white font is
		// swapped to black so it shows on a light background. A null description counts as empty.
		if (poiText == null) poiText = "";
		// Description text starting with '<' goes to the web view; other non-empty text goes to
		// the plain text view with the read row hidden; empty text shows the empty layout and
		// enables read-more.
		if (!poiText.equalsIgnoreCase("") && poiText.charAt(0) == '<'){
			String mod = poiText.replace("<font color=\"white\">", "<font color=\"black\">");
			holder.webviewSel.loadDataWithBaseURL(null, mod, "text/html", "UTF-8", null);
			readMoreEnabled = false;
		} else if(!poiText.equalsIgnoreCase("") && poiText.charAt(0) != '<'){
			holder.poiLayout.setVisibility(View.VISIBLE);
			holder.poiText.setText(parking.getDescription());
			readMoreEnabled = false;
			holder.readContainer.setVisibility(View.GONE);
		} else {
			readMoreEnabled = true;
			holder.readContainer.setVisibility(View.GONE);
			holder.emptyLayout.setVisibility(View.VISIBLE);
		}
		// The map row appears only for a non-empty location, and only then does locationText point
		// at its text view for onResume.
		if (parking.getLocation() != null && !parking.getLocation().equals("")) {
			holder.mapLayout.setVisibility(View.VISIBLE);
			holder.mapText.setText(parking.getLocation());
			locationText = holder.mapText;
		}
		// A parking has no social, website or video links, so each of these rows is hidden.
		holder.soundcloudLayout.setVisibility(View.GONE);
		holder.twitterLayout.setVisibility(View.GONE);
		holder.websiteLayout.setVisibility(View.GONE);
		holder.facebookLayout.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		holder.instagramLayout.setVisibility(View.GONE);

		// The filled layout is added to the About tab, then the base class finishes the
		// description from the holder.
		addAboutItem(detailLayout);
		setupAboutDescription(holder);
	}

	public void bindReviewData() {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ViewGroup innerContent = (ViewGroup) inflater.inflate(R.layout.profile_detail_review, null);
		ReviewViewHolder holder;
		int pos = 0;

		for (ReviewModel entry : reviews) {
			// Reviews with null, empty or literal "null" text are skipped and do not advance pos.
			if (entry.getReviewText() != null && !entry.getReviewText().equalsIgnoreCase("") && !entry.getReviewText().equalsIgnoreCase("null")) {
				RelativeLayout reviewLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.vendor_detail_review_item, null);
				holder = new ReviewViewHolder(reviewLayout);
				reviewLayout.setTag(holder);

				// A null title, or the literal "null", hides the title view.
				if (entry.getTitle() != null && !entry.getTitle().trim().equalsIgnoreCase("null")) {
					holder.titleView.setText(entry.getTitle().trim());
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
				holder.textView.setText(entry.getReviewText().trim());
				holder.dateView.setText(Utils.getReviewTime(entry.getReviewDateTime()));
				holder.ratingView.setRating(entry.getRating());

				// Rows alternate two grey backgrounds by the count of rows shown: the first shown
				// review gets #C7CACC and the second #D2D5D6, even if a skipped review lay between
				// them.
				if (pos % 2 == 0) {
					reviewLayout.setBackgroundColor(Color.parseColor("#C7CACC"));
				} else {
					reviewLayout.setBackgroundColor(Color.parseColor("#D2D5D6"));
				}

				innerContent.addView(reviewLayout);
				pos++;
			}
		}
		// The review container is added even when no review passes the filter.
		addReviewItem(innerContent);
	}
	
	/**
	 * Caches the views of one review row; bindReviewData stores it as that row's tag.
	 */
	public static class ReviewViewHolder {
		public final TextView titleView;
		public final TextView dateView;
		public final TextView textView;
		public final RatingHolder ratingView;
		
		public ReviewViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.reviewed_title);
			dateView = (TextView) view.findViewById(R.id.reviewed_date);
			textView = (TextView) view.findViewById(R.id.reviewed_text);
			ratingView = (RatingHolder) view.findViewById(R.id.reviewed_stars);
		}
	}

	public interface Callback {
		void onClickWriteReview(long id);
	}

	@Override
	public DataSet reload(DataSet oldData) {
		loadReviews();
		return oldData;
	}

	@Override
	public void process(DataSet data, Object callbackData) {}
}
