/*
 * An activity with its drawer disabled and the now-and-next title set, which shows the list
 * fragment in its content frame.
 */
package com.bridania.master.discover.nowandnext;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class NowAndNextActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        setTitle(R.string.nowandnext_title);
        // A non-null saved state means the activity is being recreated, so adding again would
        // create a second copy of the fragment.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The list fragment is added on first creation; after recreation the restored one is kept.
            fragmentTransaction.add(R.id.content_frame, Fragment.instantiate(this, NowAndNextListFragment.class.getName()));
            fragmentTransaction.commit();
        }
    }
}
