/*
 * Hosts the live story web view fragment. A progress bar shows while CitizenManager checks the
 * login, and both the success and the error callback hide it and put a new
 * LiveStoryWebViewFragment into the container. Back presses go to that fragment's web history
 * first.
 */
package com.bridania.master.livestory;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;

public class LiveStoryActivity extends BaseActivity {

    /**
     * Assigned by showWebViewFragment and null until a login callback fires.
     */
    public LiveStoryWebViewFragment webViewFragment;

    @Override
    public void onBackPressed() {
        // Before the fragment exists, back behaves normally; afterwards the activity handles it
        // only when the web view has no page to go back to.
        if (webViewFragment == null || !webViewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.livestory_activity);
        setTitle(getString(R.string.livestory_title));

        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {

            @Override
            public void onComplete() {
                progressBar.setVisibility(View.GONE);
                showWebViewFragment(LiveStoryActivity.this);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                // A failed login still shows the page, so the web view never depends on a
                // successful login.
                showWebViewFragment(LiveStoryActivity.this);
            }
        });

    }

    public static void showWebViewFragment(LiveStoryActivity activity) {
        activity.webViewFragment = new LiveStoryWebViewFragment();

        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // replace removes any fragment already in the container, so a fragment restored after
        // recreation is swapped for the new one.
        transaction.replace(R.id.container, activity.webViewFragment);

        // The callback may arrive after the activity has saved its state, when a plain commit()
        // would throw.
        transaction.commitAllowingStateLoss();
    }
}
