/*
 * Shows the FAQ category list under a toolbar with an up button and the FAQ title. createIntent
 * asks LaunchManager for the activity class to open rather than naming this class. onCreate puts a
 * new FaqCategoriesFragment into the container with replace on every call, after recreation too.
 */
package com.bridania.master.social.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class FaqActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LaunchManager.getFAQActivityClass(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        setTitle(getString(R.string.social_title_faq));

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        Fragment fragment = Fragment.instantiate(this,
                FaqCategoriesFragment.class.getName());

        trans.replace(R.id.container, fragment);
        trans.commit();
    }
}
