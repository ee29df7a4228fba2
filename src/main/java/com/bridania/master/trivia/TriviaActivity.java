/*
 * Hosts the trivia screen. It sets up the toolbar with an up button and turns the drawer on or off
 * by the global menu mode. It builds a quit-confirmation dialog and puts the trivia fragment,
 * whose class LaunchManager supplies, into the container view. Back presses check the ViewFlipper
 * in the fragment's layout: while the question page shows, the quit dialog opens instead of the
 * activity closing. Each resume records the landing screen view.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.DialogUtils;

import app.trivia.listeners.TriviaDismissClickListener;
import app.trivia.listeners.TriviaFinishClickListener;

public class TriviaActivity extends BaseActivity {

	public static Intent createIntent(Context context) {
		return new Intent(context, TriviaActivity.class);
	}

	public Dialog quitDialog;
	public LinearLayout quitDialogLayout;
	public Button quitNoButton;
	public Button quitYesButton;

	@Override
	public void onBackPressed() {
		// The flipper belongs to the fragment's view, found here by the same id the fragment uses,
		// so it is null until that view exists; a back press then does nothing.
		ViewFlipper mViewFlip = (ViewFlipper) findViewById(R.id.trivia_view_flip);

		if (null != mViewFlip) {
			if (mViewFlip.getCurrentView().getId() == R.id.trivia_question_id) {
				// quitDialog is built in onCreate, so it exists by the time back can be pressed.
				quitDialog.show();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trivia_activity_layout);

		//set up custom actionbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
		}

		// The title of the activity:
		setTitle(R.string.quiz_title);

		// Set the up left navigation:
		GlobalPreferences.MenuMode menuMode = PreferencesFactory.getGlobalPreferences().getMenuMode();

		// The drawer is enabled only in SLIDEIN mode; every other mode disables it.
		if (menuMode == GlobalPreferences.MenuMode.SLIDEIN) {
			setDrawerAllEnabled(true);
		} else {
			setDrawerAllEnabled(false);
		}

		//quit dialogs
		quitDialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.trivia_quit_dialog, null);

		quitNoButton = (Button) quitDialogLayout.findViewById(R.id.trivia_quit_no_btn);
		// Both quit listeners are given this activity so they can act on its dialog and lifecycle.
		quitNoButton.setOnClickListener(new TriviaDismissClickListener(this));

		quitYesButton = (Button) quitDialogLayout.findViewById(R.id.trivia_quit_yes_btn);
		quitYesButton.setOnClickListener(new TriviaFinishClickListener(this, this));

		// The field is still null here; createDialog receives it and its result becomes the dialog
		// that onBackPressed shows.
		quitDialog = DialogUtils.createDialog(quitDialogLayout, quitDialog, this);

		// Instantiate the trivia fragment:
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Launch the Trivia Fragment:
		Fragment fragment = Fragment.instantiate(this, LaunchManager.getTriviaFragmentClass().getName());
		// replace rather than add, so after recreation a restored fragment in the container is
		// swapped for this new one, not stacked.
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so returning from another screen records the landing view again.
		AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_trivia_landing));
	}
}
