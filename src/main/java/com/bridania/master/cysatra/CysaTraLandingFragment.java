/*
 * Shows the card-mode choice screen and forwards its two mode buttons to the host activity through
 * Callback. Creating the fragment also starts the card download, so the card sets can be loading
 * while the user reads this screen. An app preference can hide the generated-card button, and then
 * that button gets no click listener.
 */
package com.bridania.master.cysatra;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestButton;

public class CysaTraLandingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach from the host activity, which must implement Callback.
     */
    public Callback callback;

    public static CysaTraLandingFragment newInstance() {
        return new CysaTraLandingFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.callback = castActivity(Callback.class);
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first. After that only the two mode buttons are routed, and
        // other ids, such as prizes and rules, get nothing here.
        super.onClick(v);
        final int id = v.getId();

        if (R.id.btn_cysatra_use_offical_card == id) {
            callback.onClickUseOfficial(v);
        } else if (R.id.btn_cysatra_use_generated_card == id) {
            callback.onClickUseGenerated(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation of this fragment, recreation included, so each visit requests the
        // cards again and overwrites the shared fields.
        CysaTraClient.retrieveCysaTra(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_bingo_landing_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FestButton prizesButton = (FestButton) view.findViewById(R.id.btn_cysatra_prizes);
        // The prizes and rules buttons carry shortlink strings from resources as tags; this method
        // sets no listener for them.
        prizesButton.setTag(getString(R.string.AP_PRIZES_SHORTLINK));

        FestButton rulesButton = (FestButton) view.findViewById(R.id.btn_cysatra_official_rules);
        rulesButton.setTag(getString(R.string.AP_RULES_SHORTLINK));

        // Cast to FestButton but held as a Button; only its visibility and its listener are
        // touched.
        Button randomBtn = (FestButton) view.findViewById(R.id.btn_cysatra_use_generated_card);
        if (PreferencesFactory.getActiveAppPreferences().hideCysatraRandomBtn()) {
            randomBtn.setVisibility(View.GONE);
        } else {
            registerForClickListener(R.id.btn_cysatra_use_generated_card);
        }

        // The official button is always registered, whatever the preference says.
        registerForClickListener(R.id.btn_cysatra_use_offical_card);
    }

    public interface Callback {
        void onClickUseGenerated(View sender);
        void onClickUseOfficial(View sender);
    }
}
