/*
 * Drives onboarding as a ViewPager of fragments whose classes come from OnboardingManager, with a
 * row of numbered bubbles above it marking the current page. Every move follows the same three
 * steps: store the current index in mPreviousPage, change the pager item, then call
 * updatePositionHeader with the new and old indexes. Fragments advance the flow through
 * onClickNext from OnboardingListener, and leaving the last page, or starting with no pages, ends
 * in onOnboardingFinish, which opens the activity class named by a string resource.
 */
package com.bridania.master.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.Utils;

import app.onboarding.proximity.OnboardingFinishListener;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * OnboardingActivity is the main onboarding workflow.
 * 
 * This activity presents various pager-fragments sequentially to the user, and when 
 * it's finished, it redirects to the activity class named by
 * R.string.launch_onboarding_finish.
 */
public class OnboardingActivity extends PagerActivity implements OnboardingListener {

	/** Class constants **/
	public static final String TAG = "OnboardingActivity";
	
	/** Class variables **/
	public SimpleFragmentPagerAdapter mAdapter;
	public ViewPager mPager;
	public LinearLayout mHeaderLayout;
	public FrameLayout progressBar;
	/**
	 * Index of the page shown before the last move, so updatePositionHeader knows which bubble to
	 * clear; it also carries the saved position across recreation.
	 */
	public int mPreviousPage = 0;
	
	public SimpleFragmentPagerAdapter getAdapter() {
		return mAdapter;
	}
	
	public int getCurrentPage() {
		return mPager.getCurrentItem();
	}
	
	public List<SimpleFragmentPagerAdapter.FragmentParams> getFragments() {
		OnboardingManager manager = new OnboardingManager();
		return manager.loadFragments(getApplicationContext());
	}
	
	public void goToPager(int position) {
		// Out-of-range positions are ignored without moving the pager or touching the header.
		if(position >= 0 && position < mAdapter.getCount()){
			mPreviousPage = getCurrentPage();
			mPager.setCurrentItem(position);
			updatePositionHeader(mPager.getCurrentItem(), mPreviousPage);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results with request code 1138 are handed to SpotifyUtils; other codes stop after
		// the superclass call.
		if (requestCode == 1138) {
			SpotifyUtils.setSpotifyToken(requestCode, resultCode, data, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
				@Override
				public void onError(int errorCode) {
					if (errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
						Toast.makeText(getBaseContext(), getString(R.string.spotify_login_failed), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFinished() {
					List<Fragment> list = getSupportFragmentManager().getFragments();

					// Every attached SpotifyOnboardingFragment is told to refresh its login
					// buttons, since the pager may keep several pages alive.
					for (Fragment fragment : list) {
						if (fragment instanceof SpotifyOnboardingFragment) {
							((SpotifyOnboardingFragment) fragment).updateLoginButtons(true);
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onBackPressed(){
		if(mPager.getCurrentItem() == 0){
			// On the first page, fall back to the default back behaviour.
            super.onBackPressed();
		} else {
			// Otherwise, select the previous page.
			mPreviousPage = getCurrentPage();
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			updatePositionHeader(mPager.getCurrentItem(), mPreviousPage);
		}
	}

	@Override
	public void onClickNext(){
		// For example with five pages, pressing next on index 4 finishes onboarding, while on
		// index 2 it stores 2, moves to 3, outlines the bubble labelled 3 and fills the one
		// labelled 4.
		if(mPager.getCurrentItem() == (mAdapter.getCount() - 1)){
			// If we're at the last fragment, then break out of onboarding.
			onOnboardingFinish();
		} else {
			mPreviousPage = getCurrentPage();
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			updatePositionHeader(mPager.getCurrentItem(), mPreviousPage);
		}
	}

	public void onClickPrevious(){
		
		if(mPager.getCurrentItem() == 0){
			// If we're at the first fragment, then don't to take any action.
			return;
		} else {
			mPreviousPage = getCurrentPage();
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			updatePositionHeader(mPager.getCurrentItem(), mPreviousPage);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Inflate the layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_onboarding_activity);
		
		// Disable the navigation drawer.
		setDrawerAllEnabled(false);

		// unsubscribe from everything
		ModelQueries.unsubscribeFromAllTags(PreferencesFactory.getGlobalPreferences().getMasterAppId());
		
		// Find our compent views.
		mHeaderLayout = (LinearLayout) findViewById(R.id.onboarding_position_header);
		progressBar = (FrameLayout) findViewById(R.id.progress_bar);
		mPager = (ViewPager) findViewById(R.id.onboarding_view_pager);
		// Up to four pages on each side of the current one are kept alive, so their views are not
		// rebuilt while moving back and forth.
		mPager.setOffscreenPageLimit(4);
		
		// Grab the fragment params and set the pager adapter, and set the
		// starting pager position.
		List<SimpleFragmentPagerAdapter.FragmentParams> fragmentParams = getFragments();
		
		// Handle if empty
		if(fragmentParams.size() == 0){
			// With no screens configured, onboarding hands off through onOnboardingFinish at once.
			onOnboardingFinish();
			this.finish();
		} else {
			mAdapter = new SimpleFragmentPagerAdapter(this, fragmentParams);
			setPagerAdapter(mAdapter);
			
			int pageCount = mAdapter.getCount();
			
			// Bubbles are labelled from 1 while child indexes start at 0, so page index i maps to
			// the bubble showing i + 1.
			for(int h = 1; h <= pageCount; h++){
				LinearLayout placeholder = (LinearLayout) getLayoutInflater().inflate(R.layout.onboarding_position_value, null);
				TextView text = (TextView) placeholder.findViewById(R.id.onboarding_position_number);
				text.setText(String.valueOf(h));
				mHeaderLayout.addView(placeholder);
			}
			
			mPager.setAdapter(mAdapter);
			
			// Only the saved index is restored here; it is passed as the highlighted position
			// below, while the pager's own current item is passed as the previous one.
			if(savedInstanceState != null){
				mPreviousPage = savedInstanceState.getInt("current_position");
			}

			updatePositionHeader(mPreviousPage, mPager.getCurrentItem());
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Notifications and special launches arriving while onboarding is open are handled by
		// Utils rather than by the pager.
		Utils.handleNotification(intent, this);
		Utils.handleSpecialLaunch(intent, this);
	}
	
	/**
	 * This should always be called whenever OnboardingActivity completes, whether it
	 * be when finished or if it is canceled.
	 */
	public void onOnboardingFinish(){
		Intent intent = new Intent();

		String className = getString(R.string.launch_onboarding_finish);
		Class<?> landingActivity = ClassFinder.findClass(this,className);
		// A missing or unresolvable class name is treated as a configuration error and stops the
		// finish with an IllegalStateException.
		if (landingActivity == null ){
			throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing properly defined");
		}
		intent.setClass(OnboardingActivity.this, landingActivity );

		// With the proximity framework on, the progress overlay is shown and the prepared intent
		// goes to an OnboardingFinishListener for the fetch, so nothing is started or marked
		// complete here.
		if(PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()){
			progressBar.setVisibility(View.VISIBLE);
			ProximityManager.fetchData(new OnboardingFinishListener(this, intent));
		}else{
			startActivity( intent );
			// The completed flag is set only on this path, after the landing activity is started.
			PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
			finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		bundle.putInt("current_position", mPager.getCurrentItem());
	}

	public void refresh(){
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setPagerAdapter(PagerAdapter adapter){
		mPager.setAdapter(adapter);
	}

	/**
	 * This updates the current page position header.
	 */
	public void updatePositionHeader(int position, int previousPosition){
		// getChildAt returns null for an index outside the header, so a bad index raises inside
		// the try and is only printed, leaving the header unchanged.
		try{
			LinearLayout previousLayout = (LinearLayout) mHeaderLayout.getChildAt(previousPosition);
			LinearLayout layout = (LinearLayout) mHeaderLayout.getChildAt(position);

			TextView previousText = (TextView) previousLayout.findViewById(R.id.onboarding_position_number);
			TextView nextText = (TextView) layout.findViewById(R.id.onboarding_position_number);
			
			previousText.setTextColor(getResources().getColor(R.color.onboarding_unselected_text_color));
			previousText.setBackgroundResource(R.drawable.white_circle_outline);
			nextText.setTextColor(getResources().getColor(R.color.onboarding_selected_text_color));
			nextText.setBackgroundResource(R.drawable.white_circle_filled);

			// Screen tracking runs after the header update and only for BaseFragment pages that
			// have automatic tracking enabled.
			Fragment selectedFrag = getAdapter().getItem(position);

			if(selectedFrag instanceof BaseFragment) {
				if ( ((BaseFragment) selectedFrag).isAutomaticTrackingEnabled() ){
					//track the selected screen
					AnalyticsManagerVersion4.trackScreenView(this,selectedFrag.getClass());
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
