package com.bridania.master.form;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Hosts the form fragment named by launch_contest_signup_fragment, handing it the "file_name"
 * extra that BaseActivity.onClickForm sets.
 */
public class FormActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        setTitle(R.string.form_title);

        // This runs only on first creation. After a recreate, the fragment manager restores the
        // fragment with its arguments, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString(FormFragment.ARG_FILE_NAME, getIntent().getStringExtra(FormFragment.ARG_FILE_NAME));
            // Fragment.instantiate needs the named class to have a public no-argument constructor.
            // The file name reaches it only through these arguments.
            Fragment fragment = Fragment.instantiate(this, LaunchManager.getContestSignupFragmentClass().getName(), arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
