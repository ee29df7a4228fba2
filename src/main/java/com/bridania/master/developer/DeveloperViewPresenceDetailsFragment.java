/*
 * Shows presence details for the active app: app id, expo id, presence endpoint and presence
 * token, all read once when the view is created. onAttach requires the host activity to implement
 * OnClickPresenceLogsCallback. The beacon logs button forwards to that callback, which is how the
 * host moves on to the log list. The values are kept both as string fields and as text in the
 * views, and nothing refreshes them later.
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
import com.bridania.master.preferences.AppAwarePreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

public class DeveloperViewPresenceDetailsFragment extends BaseFragment {

    public TextView appIdView;
    public TextView expoIdView;
    public TextView presenceEndpointView;
    public TextView presenceTokenView;
    public Toolbar toolbar;

    /**
     * Snapshots taken in onViewCreated; they do not follow later preference changes.
     */
    public String appId;
    public String expoId;
    public String presenceUrl;
    public String presenceToken;

    public OnClickPresenceLogsCallback presenceLogsCallback;

    public DeveloperViewPresenceDetailsFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws at attach time, naming the interface, if the host cannot receive the logs click.
        try {
            this.presenceLogsCallback = (OnClickPresenceLogsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickPresenceLogsCallback");
        }
    }

    @Override
    public void onClick(View rootView) {
        int id = rootView.getId();

        // Only the beacon logs button is handled. Clicks on any other id are ignored here and are
        // not passed on to BaseFragment.
        if (id == R.id.presence_details_beacon_logs_button) {
            presenceLogsCallback.onClickPresenceLogs();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.developer_view_presence_details_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Preferences of the app that is active right now, so the shown app id changes with the
        // active app.
        AppAwarePreferences prefs = PreferencesFactory.getActiveAppPreferences();

        appIdView = (TextView) rootView.findViewById(R.id.details_app_id_value_textview);
        expoIdView = (TextView) rootView.findViewById(R.id.details_expo_id_value_textview);
        presenceEndpointView = (TextView) rootView.findViewById(R.id.details_presence_endpoint_value_textview);
        presenceTokenView = (TextView) rootView.findViewById(R.id.details_presence_token_value_textview);

        // Concatenation converts these two values to strings. The URL and token are assigned
        // straight to String fields, so they are strings already.
        appId = prefs.getAppId() + "";
        expoId = Utils.getPresenceExpoId() + "";
        presenceUrl = Utils.getPresenceUrl();
        presenceToken = Utils.getPresenceToken();

        appIdView.setText(appId);
        expoIdView.setText(expoId);
        presenceEndpointView.setText(presenceUrl);
        presenceTokenView.setText(presenceToken);

        // The click on this button comes back through onClick above.
        registerForClickListener(R.id.presence_details_beacon_logs_button);

        toolbar = (Toolbar) rootView.findViewById(R.id.developer_view_presence_details_toolbar);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar has to be the action bar before the back arrow is set on getSupportActionBar
        // below.
        activity.setSupportActionBar(toolbar);

        //set custom toolbar icon (from ic_action_arrow_back)
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        // SRC_ATOP tints the arrow's opaque pixels with the nav bar text color.
        backArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(backArrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Implemented by the host activity to open the presence log list.
     */
    public interface OnClickPresenceLogsCallback {

        void onClickPresenceLogs();

    }

}
