/*
 * Shows build, device, push and account diagnostics on one screen and lets the developer email
 * them. onViewCreated reads the values once from the preference stores, DeviceInfo and
 * CitizenManager. It keeps the plain-text ones in public string fields and writes everything into
 * the layout's text views. onClickSend builds the email body from those cached fields, so it only
 * has real values after onViewCreated has run. The citizen device id, anonymous flag and
 * push-posted flag are read again at send time instead.
 */
package com.bridania.master.developer;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.DeviceInfo;

import java.util.List;
import java.util.Locale;

public class DeveloperViewGeneralDetailsFragment extends BaseFragment {

    /**
     * Each String field holds the value shown in the matching TextView and is reused verbatim in
     * the email body.
     */
    public String appIdText;
    public TextView appIdValueView;
    public String appVersionText;
    public TextView appVersionValueView;
    public String coreVersionText;
    public TextView coreVersionValueView;
    public String deviceIdText;
    public TextView deviceIdValueView;
    public String gcmTokenText;
    public TextView gcmTokenValueView;
    public String userOauthToken;
    public TextView userOauthValueView;
    public String baseUrlText;
    public TextView baseUrlValueView;

    /**
     * The citizen views have no cached string; their values are fetched when written in
     * onViewCreated and fetched again in onClickSend.
     */
    public TextView citizenPushValueView;

    public TextView citizenDeviceIdValueView;

    public TextView citizenAnonymousValueView;

    public TextView citizenVersionValueView;

    public Toolbar toolbar;
    public String TAG = DeveloperViewGeneralDetailsFragment.class.getSimpleName();

    @Override
    public void onClick(View v) {
        // Only the send button is handled here; every other id is passed to BaseFragment.onClick.
        int id = v.getId();
        if (id == R.id.general_details_send_button) {
            onClickSend();
        }
        else {
            super.onClick(v);
        }
    }

    public void onClickSend() {

        StringBuilder textBuilder = new StringBuilder();
        // Leading blank lines and a dash rule set the diagnostics apart from anything typed above
        // them in the mail. Each entry that follows is a localized title, its value and a newline.
        textBuilder.append("\n\n--------------------\n ");

        textBuilder.append(getResources().getString(R.string.developer_view_app_id_title))
                .append(appIdText).append("\n");

        textBuilder.append(getResources().getString(R.string.developer_view_app_version_number_title))
                .append(appVersionText).append("\n");

        textBuilder.append(getResources().getString(R.string.developer_view_core_version_number_title))
                .append(coreVersionText).append("\n");

        textBuilder.append(getResources().getString(R.string.developer_view_device_id_title))
                .append(deviceIdText).append("\n");

        textBuilder.append(getResources().getString(R.string.developer_view_gcm_token_title))
                .append(gcmTokenText).append("\n");

        textBuilder.append(getResources().getString(R.string.developer_view_user_oauth_title))
                .append(userOauthToken).append("\n");

        textBuilder.append(getResources().getString(R.string.developer_view_base_url_title))
                .append(baseUrlText).append("\n");

        // Fixed literal, the same one written into citizenVersionValueView in onViewCreated.
        textBuilder.append(getResources().getString(R.string.developer_view_citizen_version_number_title))
                .append("1.1.1-refresh-token").append("\n");

        textBuilder.append(getResources().getString(R.string.developer_view_citizen_device_id_title))
                .append(CitizenManager.getDeviceId()).append("\n");

        textBuilder.append(getResources().getString(R.string.developer_view_citizen_is_anonymous_title))
                .append(CitizenManager.isUserAnonymous()).append("\n");

        // Last entry, so no trailing newline; StringBuilder writes the boolean as "true" or
        // "false".
        textBuilder.append(getResources().getString(R.string.developer_view_citizen_push_title))
                .append(PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen());

        String body = textBuilder.toString();

        // Any exception while building or launching the intent ends in a long toast instead of a
        // crash. This includes the case where no activity can handle it.
        try {
            GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();
            String emailSubject = getString(R.string.developer_view_email_subject_start);
            String appName = getString(R.string.homescreen_android_app);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            String[] emailAddresses = new String[] { globalPreferences.getFeedbackEmailAddress() };
            sendIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
            // Subject is the start string, the festival name, one space and the app name, joined
            // with no other separators.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject + globalPreferences.getFestivalName() + " " + appName);
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            // The MIME type set here is part of what queryIntentActivities below matches against.
            sendIntent.setType("plain/text");


            // try specifically to open a Gmail app first
            List<ResolveInfo> emailActivities = getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);
            ResolveInfo googleMail = null;
            // Every resolved activity is scanned, so if several match, the last one in the list
            // wins. With no match the intent stays implicit and the system picks the handler.
            for(ResolveInfo activity: emailActivities) {
                if(activity.activityInfo.packageName.endsWith(".gm") ||
                        activity.activityInfo.name.toLowerCase(Locale.US).contains("gmail")) {
                    googleMail = activity;

                }
            }

            if(googleMail != null) {
                // Setting the component makes the intent explicit, so startActivity opens that
                // activity directly.
                sendIntent.setClassName(googleMail.activityInfo.packageName, googleMail.activityInfo.name);
            }

            startActivity(sendIntent);

        }catch (Exception e){
            String toastText = getString(R.string.toast_app_not_found);
            Toast.makeText(getActivity(),toastText,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.developer_view_general_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();
        GCMPreferences gcmPreferences = PreferencesFactory.getGCMPreferences();
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo();

        // Concatenating with "" turns the app id into a string for both setText and the mail body.
        appIdText = appPreferences.getAppId() + "";
        appVersionText = deviceInfo.appVersion;
        // Fixed literal shown as the core version; it is not read from any preference or from
        // DeviceInfo.
        coreVersionText = "23.2.0";
        deviceIdText = globalPreferences.getDeviceId();
        gcmTokenText = gcmPreferences.getGCMRegistrationId();
        userOauthToken = CitizenManager.getUserToken();
        baseUrlText = appPreferences.getLiveStoryUrl();

        appIdValueView = view.findViewById(R.id.details_app_id_value_textview);
        appVersionValueView = view.findViewById(R.id.app_version_value_textview);
        coreVersionValueView = view.findViewById(R.id.core_version_value_textview);
        deviceIdValueView = view.findViewById(R.id.device_id_value_textview);
        gcmTokenValueView = view.findViewById(R.id.gcm_token_value_textview);
        userOauthValueView = view.findViewById(R.id.user_oauth_value_textview);
        baseUrlValueView = view.findViewById(R.id.base_url_value_textview);
        citizenPushValueView = view.findViewById(R.id.user_citizen_push_value_textview);
        citizenDeviceIdValueView = view.findViewById(R.id.user_citizen_device_id_value_textview);
        citizenAnonymousValueView = view.findViewById(R.id.user_citizen_is_anonymous_value_textview);
        citizenVersionValueView =  view.findViewById(R.id.citizen_version_value_textview);

        appIdValueView.setText(appIdText);
        appVersionValueView.setText(appVersionText);
        coreVersionValueView.setText(coreVersionText);
        deviceIdValueView.setText(deviceIdText);
        gcmTokenValueView.setText(gcmTokenText);
        userOauthValueView.setText(userOauthToken);
        baseUrlValueView.setText(baseUrlText);
        // Boolean results become "true" or "false" text through + "", since setText needs a
        // CharSequence here.
        citizenPushValueView.setText(PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen()+"");
        citizenDeviceIdValueView.setText(CitizenManager.getDeviceId());
        citizenAnonymousValueView.setText(CitizenManager.isUserAnonymous()+"");
        citizenVersionValueView.setText("1.1.1-refresh-token");

        // Registers the send button id so its taps arrive in onClick above.
        registerForClickListener(R.id.general_details_send_button);

        // setSupportActionBar must come first, because the getSupportActionBar calls that follow
        // configure the bar it installs.
        toolbar = view.findViewById(R.id.developer_view_general_details_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        // SRC_ATOP keeps the arrow's shape but paints it in the nav bar text color.
        upArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
