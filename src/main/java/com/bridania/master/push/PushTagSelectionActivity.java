/*
 * Hosts the push tag selection screen with the navigation drawer disabled and passes the launching
 * intent's on-site flag to PushTagSelectionFragment. When onboarding reports next, the screen
 * closes.
 */
package com.bridania.master.push;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.util.BundleChecker;

public class PushTagSelectionActivity extends BaseActivity implements OnboardingListener {


	public static final String TAG = PushTagSelectionActivity.class.getSimpleName();
	public static final String EXTRA_USE_ONSITE = "on_site_mode";

	@Override
	public void onClickNext() {
		finish();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

        setDrawerAllEnabled( false );

        setTitle(getString(R.string.notifications));

		Bundle args = new Bundle();
		// The flag falls back to false when the intent lacks the extra, and the fragment receives
		// it under the same key.
		args.putBoolean(EXTRA_USE_ONSITE, BundleChecker.getExtra(EXTRA_USE_ONSITE, false, getIntent().getExtras()));

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in content_frame, including one restored from saved
		// state, before adding the new instance.
		transaction.replace(R.id.content_frame, Fragment.instantiate(this, PushTagSelectionFragment.class.getName(), args));
        transaction.commit();

	}
}
