package com.bridania.master.radio.history;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Screen that shows the songs the radio has played, newest first, in a RadioHistoryFragment.
 */
public class RadioHistoryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, new RadioHistoryFragment());
            transaction.commit();
        }
    }
}
