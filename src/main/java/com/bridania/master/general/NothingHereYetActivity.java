/*
 * Hosts a NothingHereYetFragment in the content frame and uses the optional title extra as the
 * screen title. With no title extra, the activity keeps its default title. The fragment is added
 * with replace, so a recreated activity ends up with a single copy of it.
 */
package com.bridania.master.general;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class NothingHereYetActivity extends BaseActivity {

    public static final String INTENT_EXTRA_TITLE = "nothing_title";
    public static final String INTENT_EXTRA_DISABLE_MENU = "nothing_disable_menu";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);

        if (title != null) {
            setTitle(title);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment nothingFragment = Fragment.instantiate(this, NothingHereYetFragment.class.getName());
        fragmentTransaction.replace(R.id.content_frame, nothingFragment);
        fragmentTransaction.commit();
    }
}
