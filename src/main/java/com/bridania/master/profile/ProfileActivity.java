/*
 * Abstract base activity for profile screens that disables every drawer right after the base
 * activity is created.
 */
package com.bridania.master.profile;

import android.os.Bundle;

import com.bridania.master.base.BaseActivity;

public abstract class ProfileActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);
    }

}
