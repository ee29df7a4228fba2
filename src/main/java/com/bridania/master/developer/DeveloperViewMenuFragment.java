/*
 * Shows the developer menu: the active app id plus three buttons that hand navigation to the host
 * activity. onAttach casts the activity to each of the three callback interfaces and stores it, so
 * the host must implement all of them. onClick later forwards each button to its callback.
 * onViewCreated fills in the id, registers the buttons and installs the toolbar as the action bar
 * with a tinted back arrow.
 */
package com.bridania.master.developer;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;

public class DeveloperViewMenuFragment extends BaseFragment {

    public TextView appIdView;
    public Toolbar toolbar;

    /**
     * All three callback fields hold the same host activity, each typed by a different interface.
     * They are set in onAttach and read only by onClick.
     */
    public OnClickGeneralDetailsCallback generalDetailsCallback;
    public OnClickPresenceDetailsCallback presenceDetailsCallback;
    public OnClickSocialDetailsCallback socialDetailsCallback;


    public DeveloperViewMenuFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each cast is wrapped on its own so the rethrown exception names the exact interface the
        // activity lacks. Attaching fails at the first missing one.
        try {
            this.generalDetailsCallback = (OnClickGeneralDetailsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickGeneralDetailsCallback");
        }

        try {
            this.presenceDetailsCallback = (OnClickPresenceDetailsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickPresenceDetailsCallback");
        }

        try {
            this.socialDetailsCallback = (OnClickSocialDetailsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickSocialDetailsCallback");
        }

    }

    @Override
    public void onClick(View rootView) {
        int id = rootView.getId();

        // Each button id maps to exactly one callback; any other id falls through to
        // BaseFragment's onClick.
        if (id == R.id.general_details_button) {
            generalDetailsCallback.onClickGeneralDetails();
        } else if (id == R.id.presence_details_button) {
            presenceDetailsCallback.onClickPresenceDetails();
        } else if (id == R.id.social_details_button) {
            socialDetailsCallback.onClickSocialDetails();
        } else {
            super.onClick(rootView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.developer_view_menu_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        appIdView = (TextView) rootView.findViewById(R.id.app_id_value_textview);
        // Concatenation converts the returned id to a string before it is shown.
        appIdView.setText(PreferencesFactory.getGlobalPreferences().getActiveAppId() + "");

        registerForClickListener(R.id.general_details_button);
        registerForClickListener(R.id.presence_details_button);
        registerForClickListener(R.id.social_details_button);

        toolbar = (Toolbar) rootView.findViewById(R.id.developer_view_menu_toolbar);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar must become the action bar before getSupportActionBar is called below;
        // otherwise those calls would not reach this toolbar.
        activity.setSupportActionBar(toolbar);

        //set custom toolbar icon (from ic_action_arrow_back)
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        // Tints the back arrow with the nav bar text color, using SRC_ATOP so the arrow keeps its
        // shape.
        backArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(backArrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Implemented by the host activity and called when the general details button is tapped; the
     * two interfaces below follow the same pattern for their buttons.
     */
    public interface OnClickGeneralDetailsCallback {

        void onClickGeneralDetails();

    }

    public interface OnClickPresenceDetailsCallback {

        void onClickPresenceDetails();

    }

    public interface OnClickSocialDetailsCallback {
        void onClickSocialDetails();
    }

}
