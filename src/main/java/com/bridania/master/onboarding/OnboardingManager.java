/*
 * Builds the ordered list of onboarding pages from the screens array of the
 * onboarding_screens.json asset, turning each entry into a fragment class by name. When the active
 * app has a citizen app token, four setup screens are left out.
 */
package com.bridania.master.onboarding;

import android.content.Context;

import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.preferences.PreferencesFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OnboardingManager handles the following tasks for the onboarding flow:
 * 
 * 1. Parses specific list of fragments to use for the onboarding screen.
 */
public class OnboardingManager{
	
	/**
	 * Based on logic, load the appropriate Fragments for our OnboardingActivity.
	 */
	public List<SimpleFragmentPagerAdapter.FragmentParams> loadFragments(Context context){
		
		final List<SimpleFragmentPagerAdapter.FragmentParams> screenFragments = new ArrayList<SimpleFragmentPagerAdapter.FragmentParams>();
		
		try{
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("onboarding_screens.json"), "UTF-8"));
			StringBuilder sb = new StringBuilder("");
			String line;
			
			// Lines are joined without separators, which suits JSON because line breaks there are
			// only whitespace.
			while((line = in.readLine()) != null){
				sb.append(line);
			}
			
			String json = sb.toString();
			JSONObject object = new JSONObject(json);
			JSONArray jsonArray = object.getJSONArray("screens");
			
			for(int i = 0; i < jsonArray.length(); i++){
				String currentFragmentClassName = jsonArray.getString(i);
				// An unknown class name throws here and ends the loop; the catch below then
				// returns whatever screens were added before it.
				Class<?> fragmentClass = Class.forName(currentFragmentClassName);

				// For example screens [A, LocationSetupFragment, B] give [A, B] when a token
				// exists and all three otherwise.
				if(PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null){


					boolean add = true;

					if (currentFragmentClassName.equals("com.bridania.master.onboarding.LocationSetupFragment")) {
						add = false;
					} else if (currentFragmentClassName.equals("com.bridania.master.onboarding.OnsiteNotificationSetupFragment")) {
						add = false;
					} else if (currentFragmentClassName.equals("com.bridania.master.push.PushTagSelectionFragment")) {
						add = false;
					} else if (currentFragmentClassName.equals("com.bridania.master.onboarding.SocialSetupFragment")) {
						add = false;
					}

					if (add) {
						screenFragments.add(new SimpleFragmentPagerAdapter.FragmentParams(fragmentClass, "", ""));
					}

				} else {
					screenFragments.add(new SimpleFragmentPagerAdapter.FragmentParams(fragmentClass, "", ""));
				}
			}
		} catch(Exception e){
			// Any read, parse or lookup failure is only printed, so callers receive a possibly
			// empty list and must handle that case.
			e.printStackTrace();
		}
		
		return screenFragments;
	}
	
}
