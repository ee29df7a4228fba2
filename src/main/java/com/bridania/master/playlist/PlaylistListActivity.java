package com.bridania.master.playlist;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

/**
 * Screen that lists the playlists of the file named by the "file_name" extra.
 */
public class PlaylistListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.playlist_list_title);

        // Runs only on first creation. After recreation the fragment manager restores the
        // fragment, and replacing it would throw away its restored state.
        if (savedInstanceState == null) {
            String fileName = getIntent().getStringExtra(PlaylistListFragment.ARG_FILE_NAME);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, PlaylistListFragment.newInstance(fileName));
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked in onResume, so each return to the screen counts as a view.
        AnalyticsManagerVersion4.trackScreenView(this, getClass());
    }
}
