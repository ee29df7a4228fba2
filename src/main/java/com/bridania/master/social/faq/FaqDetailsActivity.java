/*
 * Shows either one category's question list or a single FAQ, chosen by the INTENT_SCREEN extra,
 * and swaps in FAQ details when a question is picked. onCreate reads the id, title and screen
 * extras, sets up the toolbar, builds the fragment for the screen and adds it under DETAILS_TAG
 * unless a fragment with that tag survived recreation. As FaqQuestionsFragment's Callback,
 * showFaqDetails detaches the list and adds a details fragment on the back stack, so Back returns
 * to the list.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Faq;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;

public class FaqDetailsActivity extends BaseActivity implements FaqQuestionsFragment.Callback {

    public static final String DETAILS_TAG = FaqDetailsActivity.class.getSimpleName();

    /**
     * Extra keys read in onCreate through BundleChecker.getExtraOrThrow; INTENT_ID is a category
     * id for SCREEN_QUESTIONS and an FAQ id for SCREEN_DETAILS.
     */
    public static final String INTENT_ID = "id";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_SCREEN = "screen";

    /**
     * Values for INTENT_SCREEN; any other value makes onCreate throw IllegalArgumentException.
     */
    public static final int SCREEN_QUESTIONS = 1;
    public static final int SCREEN_DETAILS = 2;

    /**
     * Fragment shown in the container; showFaqDetails detaches it when moving to details.
     */
    public Fragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        long id = BundleChecker.getExtraOrThrow(INTENT_ID, Long.class, extras);
        String title = BundleChecker.getExtraOrThrow(INTENT_TITLE, String.class, extras);
        int screen = BundleChecker.getExtraOrThrow(INTENT_SCREEN, Integer.class, extras);

        setContentView(R.layout.faq_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        setTitle(title);

        switch (screen) {
            case SCREEN_QUESTIONS:
                GlobalPreferences gp = PreferencesFactory.getGlobalPreferences();
                GlobalPreferences.MenuMode mode = gp.getMenuMode();
                // On the question list the navigation drawer is enabled only in SLIDEIN menu mode.
                if (mode != GlobalPreferences.MenuMode.SLIDEIN) {
                    setDrawerAllEnabled(false);
                } else {
                    setDrawerAllEnabled(true);
                }

                currentFragment = FaqQuestionsFragment.newInstance(title, id);

                break;
            case SCREEN_DETAILS:

                Faq faq;

                // The FAQ is loaded up front so a failed lookup finishes the activity before any
                // fragment is added.
                try {
                    setDrawerAllEnabled(false);

                    ModelCore mc = ModelCore.getCore();

                    faq = (Faq) mc.requestModel(Model.ModelType.FAQ, id);

                } catch (Exception ex) {
                    finish();
                    return;
                }

                // The fragment gets the loaded model's id and fetches the FAQ again itself in
                // onViewCreated.
                currentFragment = FaqDetailsFragment.newInstance(title, faq.getId());

                break;
            default:
                throw new IllegalArgumentException("INTENT_SCREEN must be set to a valid value.");

        }

        FragmentManager manager = getSupportFragmentManager();
        // The fragment built in the switch is still created on recreation and is then dropped when
        // a restored one is found.
        Fragment restored = savedInstanceState != null ? manager.findFragmentByTag(DETAILS_TAG) : null;
        if (restored != null) {
            currentFragment = restored;
            return;
        }
        FragmentTransaction trans = manager.beginTransaction();

        // A recreated activity reuses the restored fragment instead of adding a second one.
        trans.add(R.id.container, currentFragment, DETAILS_TAG);
        trans.commit();
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public void showFaqDetails(String title, long faqId) {

        Faq faq;

        try {

            ModelCore mc = ModelCore.getCore();

            // If the FAQ cannot be loaded the tap is ignored and the list stays on screen.
            faq = (Faq) mc.requestModel(Model.ModelType.FAQ, faqId);

        } catch (Exception ex) {

            return;

        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();

        // Detach keeps the list fragment in the manager; popping the back stack reverses this
        // transaction, removing the details and reattaching the list.
        trans.detach(currentFragment);
        trans.add(R.id.container, FaqDetailsFragment.newInstance(title, faq.getId()));
        trans.setBreadCrumbShortTitle(title);
        trans.addToBackStack(null);
        trans.commit();
    }

}
