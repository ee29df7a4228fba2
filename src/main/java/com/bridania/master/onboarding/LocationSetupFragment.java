/*
 * Runs the onboarding page where the user chooses whether to enable location, then reports that
 * choice to analytics and asks the hosting activity to move on. The activity is captured as an
 * OnboardingListener in onAttach, and the toggle is found and switched on in onViewCreated; both
 * must exist before trackChoiceAndAdvance runs. Turning location on may first go through a system
 * permission request, whose answer arrives in onRequestPermissionsResult and either advances the
 * flow or switches the toggle back off.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.view.FestToggle;

public class LocationSetupFragment extends BaseFragment{
	
	public OnboardingListener listener;
	public FestToggle locationToggle;
	
	public static LocationSetupFragment newInstance(){
		
		LocationSetupFragment locationSetupFragment = new LocationSetupFragment();
		
		return locationSetupFragment;
	}
	
	/**
	 * Track the users choice of enabling or disabling location services
	 * and tell the listener to advance the flow.
	 */
	public final void trackChoiceAndAdvance() {
		
		// Both branches send the same category and type parameters; only the event name differs,
		// taken from the on or off string resource.
		if (locationToggle.isChecked() ){
			Bundle params = new Bundle();
			params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
			params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_location));
			
			String eventName = getString(R.string.analytics_event_on);
			AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);
			
		}else {
			Bundle params = new Bundle();
			params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
			params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_location));
			
			String eventName = getString(R.string.analytics_event_off);
			AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);
		}
		
		// Advancing comes after tracking in both branches, so the event is logged even when this
		// is the last page and the activity finishes.
		listener.onClickNext();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = castActivity(OnboardingListener.class);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Tapping the toggle itself only flips its state; nothing is tracked until one of the two
		// buttons is pressed.
		if(id == R.id.location_toggle){
			locationToggle.setChecked(!locationToggle.isChecked());
		}else if(id == R.id.location_accept_btn){
			// When the toggle is on, the flow advances only after permissions are granted.
			// Otherwise a request is made, and its result comes back in onRequestPermissionsResult.
			if (!locationToggle.isChecked()){
				trackChoiceAndAdvance();
			}else if(PermissionsManager.areLocationPermissionsGranted(getActivity())){
				trackChoiceAndAdvance();
			}else if(!PermissionsManager.areLocationPermissionsGranted(getActivity())){
				requestPermissions(PermissionsManager.getRequestableLocationPermissions(getContext()), PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS);
			}
		}else if(id == R.id.location_disable_btn){
			// The disable button forces the toggle off first, so trackChoiceAndAdvance records the
			// off event whatever the toggle showed before.
			locationToggle.setChecked(false);
			trackChoiceAndAdvance();
		}else{
			super.onClick(v);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.onboarding_location_setup_fragment, container, false);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// An empty result array means the request was interrupted, and it is ignored.
		if(grantResults.length > 0 && requestCode == PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS) {
			PermissionsManager.handleLocationPermissionsResults(getContext(), permissions, grantResults, new PermissionsManager.OnLocationPermissionsResultsCallback() {
				@Override
				public void onAccepted() {
					locationToggle.setChecked(true);
					trackChoiceAndAdvance();
				}

				@Override
				public void onDenied() {
					// On denial or cancel the toggle is switched off but the flow does not
					// advance; the user stays on this page and must press a button again.
					locationToggle.setChecked(false);
				}

				@Override
				public void onCanceled() {
					locationToggle.setChecked(false);
				}
			});
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		locationToggle = (FestToggle) view.findViewById(R.id.location_toggle);
		// Location defaults to on, so pressing accept without touching the toggle takes the
		// permission path.
		locationToggle.setChecked(true);
		
		registerForClickListener(new int[]{R.id.location_accept_btn, R.id.location_disable_btn, R.id.location_toggle});
	}
}
