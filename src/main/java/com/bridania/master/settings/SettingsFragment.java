/*
 * Drives the settings screen: it shows or hides each settings row from app preferences, dispatches
 * taps to account, sharing, data-reset, sync and web-page actions, and can finish its activity on
 * its own when it is opened to auto-log in or out of Facebook. The fragment callbacks run in
 * order, and later steps depend on earlier ones. onCreateView creates the Facebook helper and the
 * disposable set. onViewCreated wires views and builds the package listener. onResume registers
 * that listener and onPause unregisters it. Schedule sync runs through target-fragment dialogs
 * whose results return through onActivityResult, or through local broadcasts caught by a receiver
 * that register() attaches.
 */
package com.bridania.master.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.master.LaunchManager;
import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.categories.multiple.MultiCategoryListActivity;
import com.bridania.master.categories.single.CategoryListActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.developer.DeveloperViewActivity;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.healthcheck.SettingsHealthCheckActivity;
import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.packager.PackageBroadcastManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.citizen.LiveChatPushTagSelectionActivity;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.sync.DoStuffLoginDialogFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.sync.UserPassDialogFragment;
import com.bridania.master.user.UserDataUtils;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.DeviceInfo;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestToggle;
import com.bridania.master.web.WebActivity;

import app.settings.DismissSpinnerAction;
import app.settings.FacebookSyncCallback;
import app.settings.SyncProgressReceiver;
import app.settings.SyncResponseConsumer;
import app.settings.SyncRetryErrorConsumer;
import app.settings.WeatherUnitClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key read in onResume; its int value chooses whether the screen starts a Facebook
     * login or logout, finishes at once, or behaves normally (missing key reads as -1).
     */
    public static final String ARG_AUTOLOGIN_TYPE   = "AUTO_LOGIN_TYPE";

    /**
     * Value written back into the arguments after an auto login or logout starts, so the next
     * onResume finishes the activity.
     */
    public static final int AUTOLOGIN_RETURN = 0;
    public static final int AUTOLOGIN_FACEBOOK = 1;
    public static final int AUTOLOGOUT_FACEBOOK = 3;


    public String errorMessage;
    public String aboutPrefix;
    public String appName;

    public FrameLayout progressBar;
    public TextView versionText;
    public FestToggle locationShareToggle;
    public FestToggle scheduleShareToggle;

    public Button facebookLoginButton;
    public Button spotifyLoginButton;
    public View facebookArea;
    public View locationShareArea;
    public View scheduleShareArea;
    public View pushConfigArea;
    public View scheduleSyncArea;
    public FestButton scheduleSyncButton;

    public FacebookFragment facebookFragment;

    public PackageBroadcastManager packageBroadcastManager;

    /**
     * Counts logo long-presses within the current 10-second window used by verifyBridaniaAccess;
     * reset to 1 when a window expires and to 0 after a successful match.
     */
    public int loginClickCount = 0;
    /**
     * Time of the first long-press in the current window; later presses inside the window do not
     * move it, so every press in the window is measured from this one.
     */
    public long lastLoginClickTime = 0;

    /**
     * Guards register() so the receiver is added to LocalBroadcastManager at most once until
     * unRegisterReceiver clears it.
     */
    public boolean receiverRegistered = false;

    public int autoLoginType;

    /**
     * Holds the Rx subscriptions started by sync and user-data downloads; created in onCreateView
     * and disposed in onDestroy, so those calls must come after the view is created.
     */
    public CompositeDisposable disposables;

    /**
     * Static, so it is shared by every instance and survives the fragment; set asynchronously by
     * makeEmailGraphRequest, cleared on Facebook logout, and read by verifyBridaniaAccess.
     */
    public static String facebookEmail;

    /**
     * Replaced with a new SyncProgressReceiver each time a web-embed sync login starts; register()
     * and unRegisterReceiver() act on whichever instance is current.
     */
    public BroadcastReceiver userDataReceiver;

    public static final String TAG = SettingsFragment.class.getSimpleName();
    
    public interface Callback {
        void onUserDataDeleted();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_fragment, container, false);

        // Fetched here so every later login, logout and sync path can use it; methods that touch
        // facebookFragment assume onCreateView has run.
        facebookFragment = FacebookFragment.getInstance(getFragmentManager());

        disposables = new CompositeDisposable();

        return v;
    }

    @Override
    public void onDestroy() {
        // Cancels any sync post or user-data download still running, so their consumers never
        // reach this fragment after it is destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Empty result arrays, which come from a cancelled request, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request code is handled; other request codes, and the empty arrays,
        // skip the super call as well.
        if (grantResults.length > 0) {
            switch (requestCode) {
                // location permission request
                case PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS: {
                    PermissionsManager.handleLocationPermissionsResults(getContext(), permissions, grantResults, new PermissionsManager.OnLocationPermissionsResultsCallback() {
                        @Override
                        public void onAccepted() {
                            // Permission is now granted, so toggleLocation takes its granted
                            // branch and flips sharing instead of asking again.
                            toggleLocation();
                        }

                        @Override
                        public void onDenied() { }

                        @Override
                        public void onCanceled() { }
                    });
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                  break;
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getClass());

        // packageBroadcastManager is built in onViewCreated, which runs before onResume, so it is
        // never null here.
        packageBroadcastManager.register();

        facebookLoginButton = (Button) getView().findViewById(R.id.settings_new_facebook_custom_login);
        facebookArea = getView().findViewById(R.id.settings_new_facebook_custom);
        spotifyLoginButton = (Button) getView().findViewById(R.id.settings_spotify_login);

        // Facebook visibility, button text, Spotify text and the health-check row are refreshed on
        // every resume, because login state can change while another screen is on top.
        updateFacebookVisibility();
        updateFacebookButton();
        updateSpotifyButton();
        updateHealthCheckVisibility();

        // Missing or absent arguments yield -1, which matches none of the constants, so the screen
        // behaves normally.
        autoLoginType = BundleChecker.getExtra(ARG_AUTOLOGIN_TYPE, -1, getArguments());

        boolean finishNow;

        // Finishes once the requested state is already reached: AUTOLOGIN_FACEBOOK when already
        // logged in, AUTOLOGOUT_FACEBOOK when already logged out, or AUTOLOGIN_RETURN in any
        // state. For example, type 1 with no Facebook session does not finish and goes on to start
        // the login below.
        if (autoLoginType == AUTOLOGIN_FACEBOOK && PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            finishNow = true;
        } else if (autoLoginType == AUTOLOGOUT_FACEBOOK && !PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            finishNow = true;
        } else finishNow = (autoLoginType == AUTOLOGIN_RETURN);

        if (finishNow) {
            // finish() does not return from this method, so the remaining setup below still runs
            // in the same call.
            getActivity().finish();
        }

        setTitle(getString(R.string.settings_account_settings));

        // The argument is rewritten to AUTOLOGIN_RETURN before starting the Facebook action. When
        // the screen resumes after the login or logout flow, the check above then finishes the
        // activity instead of starting the flow again.
        if(autoLoginType == AUTOLOGIN_FACEBOOK || autoLoginType == AUTOLOGOUT_FACEBOOK) {
            getArguments().putInt(ARG_AUTOLOGIN_TYPE, AUTOLOGIN_RETURN);
            // onClickFacebook logs in when there is no access token and logs out when there is
            // one, so the same call serves both auto types.
            onClickFacebook();
        }

        // This setting is applied after updateFacebookVisibility above, so it overrides the hide
        // that method applies when the app id is empty.
        if(PreferencesFactory.getGlobalPreferences().showFacebookInSettings()) {
            facebookArea.setVisibility(View.VISIBLE);
        } else {
            facebookArea.setVisibility(View.GONE);
        }

        locationShareArea = getView().findViewById(R.id.settings_new_location_share);
        locationShareArea.setVisibility(LocationShareManager.isSharingLocationAvailable() ? View.VISIBLE : View.GONE);
        locationShareToggle = getView().findViewById(R.id.settings_new_location_share_toggle);
        scheduleShareArea = getView().findViewById(R.id.settings_new_schedule_share);
        scheduleShareArea.setVisibility(ScheduleShareManager.getInstance().isSharingScheduleAvailable() ? View.VISIBLE : View.GONE);
        scheduleShareToggle = getView().findViewById(R.id.settings_new_schedule_share_toggle);

        // scheduleSyncArea is looked up in onViewCreated; the null check guards any path where
        // that lookup found no view.
        if (scheduleSyncArea != null) {
            if (PreferencesFactory.getGlobalPreferences().isSyncMyScheduleEnabled()) {
                scheduleSyncArea.setVisibility(View.VISIBLE);
            } else {
                scheduleSyncArea.setVisibility(View.GONE);
            }
        }

        pushConfigArea = getView().findViewById(R.id.settings_configure_push);
        pushConfigArea.setVisibility(PreferencesFactory.getActiveAppPreferences().hasPushTagsEnabled() ? View.VISIBLE : View.GONE);

        // Both kinds of sharing depend on a Facebook session, so they are switched off whenever
        // none exists, before refreshToggles reads them.
        if (!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            LocationShareManager.setSharingLocation(false);
            ScheduleShareManager.setSharingSchedule(false);
        }

        refreshToggles();
        updateScheduleSyncButton();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Every tap on these views reaches onClick; ids that onClick does not handle, such as the
        // logo, fall through to the base class.
        registerForClickListener(R.id.settings_new_bridania_logo);
        registerForClickListener(R.id.settings_new_send_feedback);
        registerForClickListener(R.id.settings_reset_track_button);
        registerForClickListener(R.id.settings_new_update_data);
        registerForClickListener(R.id.settings_new_reset_update_data);
        registerForClickListener(R.id.settings_new_reset_map_data);
        registerForClickListener(R.id.settings_new_facebook_custom_login);
        registerForClickListener(R.id.settings_push_button);
        registerForClickListener(R.id.settings_citizen_push_button);
        registerForClickListener(R.id.settings_new_location_share_toggle);
        registerForClickListener(R.id.settings_new_schedule_share_toggle);
        registerForClickListener(R.id.settings_schedule_syncing_button);
        registerForClickListener(R.id.settings_spotify_login);
        registerForClickListener(R.id.settings_tempature_button);
        registerForClickListener(R.id.settings_app_survey);
        registerForClickListener(R.id.settings_terms_conditions_view);
        registerForClickListener(R.id.settings_privacy_policy_view);
        registerForClickListener(R.id.settings_health_check_button);

        // getView() is already set when onViewCreated runs, so the lookup inside this method
        // succeeds here as well as in onResume.
        updateHealthCheckVisibility();

        progressBar = (FrameLayout)v.findViewById(R.id.progress_bar);

        scheduleSyncArea = v.findViewById(R.id.settings_schedule_syncing);
        scheduleSyncButton = v.findViewById(R.id.settings_schedule_syncing_button);

        String saveVersion = DeviceInfo.getDeviceInfo().appVersion;
        int saveVersionCode = DeviceInfo.getDeviceInfo().appVersionCode;

        versionText = (TextView) v.findViewById(R.id.version_number_settings);
        // Shows the localized label, a colon, the version name, then the version code in
        // parentheses.
        versionText.setText(getResources().getString(R.string.version_settings) + ": " + saveVersion + " (" + saveVersionCode + ")");

        String spotifyClientId = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();
        RelativeLayout mSpotifyLogin = (RelativeLayout) v.findViewById(R.id.settings_spotify);
        // The Spotify row is shown only when a non-empty client id is configured.
        if(spotifyClientId == null || spotifyClientId.isEmpty())
            mSpotifyLogin.setVisibility(View.GONE);
        else
            mSpotifyLogin.setVisibility(View.VISIBLE);

        RelativeLayout surveyGroup = (RelativeLayout)v.findViewById(R.id.survey_area);
        // Hides the survey row when there is no survey URL, which also keeps onClickAppSurvey from
        // building a URL from null. The row may still be hidden further down for citizen apps.
        if(PreferencesFactory.getGlobalPreferences().getAppSurveyUrl() == null)
            surveyGroup.setVisibility(View.GONE);
        else
            surveyGroup.setVisibility(View.VISIBLE);

        RelativeLayout privacyPolicyLayout = (RelativeLayout)v.findViewById(R.id.settings_privacy_policy);
        TextView privacyPolicyTextView = (TextView)v.findViewById(R.id.settings_privacy_policy_text);
        RelativeLayout termsAndConditionsLayout = (RelativeLayout)v.findViewById(R.id.settings_terms_conditions);
        TextView termsAndConditionsTextView = (TextView)v.findViewById(R.id.settings_terms_conditions_text);

        // Each policy row is shown only when both its URL and its label text exist, because
        // onClick passes both to WebActivity.
        if(PreferencesFactory.getGlobalPreferences().getPrivacyPolicyUrl() == null ||PreferencesFactory.getGlobalPreferences().getPrivacyPolicyText() == null)
            privacyPolicyLayout.setVisibility(View.GONE);
        else
            privacyPolicyLayout.setVisibility(View.VISIBLE);

        // The label is set only on a visible row, so a null text is never written.
        if(privacyPolicyLayout.getVisibility() != View.GONE)
            privacyPolicyTextView.setText(PreferencesFactory.getGlobalPreferences().getPrivacyPolicyText());

        if(PreferencesFactory.getGlobalPreferences().getTermsAndConditionsUrl() == null ||PreferencesFactory.getGlobalPreferences().getTermsAndConditionsText() == null)
            termsAndConditionsLayout.setVisibility(View.GONE);
        else
            termsAndConditionsLayout.setVisibility(View.VISIBLE);

        if(termsAndConditionsLayout.getVisibility() != View.GONE)
            termsAndConditionsTextView.setText(PreferencesFactory.getGlobalPreferences().getTermsAndConditionsText());

        View logo = v.findViewById(R.id.settings_new_bridania_logo);
        logo.setLongClickable(true);
        logo.setHapticFeedbackEnabled(false);
        // Long-presses go to verifyBridaniaAccess, which counts them toward opening the developer
        // screen; haptic feedback is turned off above so the press gives no sign.
        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return verifyBridaniaAccess();
            }
        });

        View resetMapLayout = v.findViewById(R.id.settings_new_reset_map);
        if(!PreferencesFactory.getActiveAppPreferences().showResetMap())
            resetMapLayout.setVisibility(View.GONE);
        else
            resetMapLayout.setVisibility(View.VISIBLE);

        // The listener hides the progress overlay that onClickUpdate, onClickResetData and
        // onClickResetTrack show. The activity check skips this once the fragment is detached,
        // when the overlay no longer matters.
        packageBroadcastManager = new PackageBroadcastManager(getContext(), new PackageBroadcastManager.PackageBroadcastListener() {
            @Override
            public void onFinished() {
                if (getActivity() == null) {
                    return;
                }

                progressBar.setVisibility(View.GONE);

            }
        });

        RelativeLayout trackBlock = ((RelativeLayout)v.findViewById(R.id.settings_reset_track));

        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            trackBlock.setVisibility(View.VISIBLE);
        } else {
            trackBlock.setVisibility(View.GONE);
        }

        //hide the survey button for citizen
        if(PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null) {
            surveyGroup.setVisibility(View.GONE);
        }

        RelativeLayout appSupport = (RelativeLayout) v.findViewById(R.id.settings_app_support);
        if(PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null) {
            appSupport.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Pairs with register() in onResume, so the package listener is active only while the
        // screen is in the foreground.
        packageBroadcastManager.unRegisterReceiver();

        super.onPause();
    }


    /**
     * Runs only with a non-null token. The lookup completes asynchronously, and only success
     * writes the shared static email; on error the previous value is kept.
     */
    public static void makeEmailGraphRequest(String token) {
        if(token != null) {
            FacebookUtil.retrieveFacebookUserEmail(token, new FacebookUtil.RetrieveEmailCallback() {

                @Override
                public void onComplete(String email) {
                    facebookEmail = email;
                }

                @Override
                public void onError(Exception exc) {
                }
            });
        }
    }

    /**
     * Starts a package download for the active app id through PackageService's work queue. The
     * DOWNLOAD_SETTINGS_ONLY flag comes from Utils.downloadAppSettings().
     */
    public final void downloadSettings() {

        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        Intent i = new Intent(getContext(), PackageService.class);
        i.putExtra("APP_ID", appId);
        i.putExtra("DOWNLOAD_SETTINGS_ONLY", Utils.downloadAppSettings());
        PackageService.enqueueWork(getActivity(), i);
    }

    /**
     * Deletes the SavedPin rows for the active app, then empties the tile, style and KML folders
     * kept under the app's files directory per app id. Only the entries directly inside each
     * folder are deleted; the folders themselves remain.
     */
    public final void clearMapData() {
        int activeAppId = PreferencesFactory.getActiveAppPreferences().getAppId();

        DatabaseFactory.getAppDatabase(activeAppId).delete("SavedPin", null);

        //clear map tile data
        File cacheDir = new File(getContext().getFilesDir() + File.separator + "map_tiles" + File.separator + activeAppId);
        // A folder that was never created is skipped, so clearing map data twice in a row is
        // harmless.
        if (cacheDir.exists()) {
            for (String filename : cacheDir.list()) {
                File f = new File(cacheDir, filename);
                f.delete();
            }
        }

        //clear map style data
        cacheDir = new File(getContext().getFilesDir() + File.separator + "map_styles" + File.separator + activeAppId);
        if (cacheDir.exists()) {
            for (String filename : cacheDir.list()) {
                File f = new File(cacheDir, filename);
                f.delete();
            }
        }

        //clear map kml data
        cacheDir = new File(getContext().getFilesDir() + File.separator + "map_kmls" + File.separator + activeAppId);
        if (cacheDir.exists()) {
            for (String filename : cacheDir.list()) {
                File f = new File(cacheDir, filename);
                f.delete();
            }
        }
    }

    public final void toggleLocation() {

        // With permission, sharing is flipped and the toggles are redrawn. Without it, only a
        // permission request is made, and onRequestPermissionsResult calls this method again when
        // the user accepts.
        if (PermissionsManager.areLocationPermissionsGranted(getActivity())) {

            LocationShareManager.toggleLocationSharing(getContext());
            refreshToggles();

        } else if (!PermissionsManager.areLocationPermissionsGranted(getActivity())) {

            // Requests go through the fragment's requestPermissions, so the result comes back to
            // this fragment's onRequestPermissionsResult under REQUEST_CODE_LOCATION_PERMISSIONS.
            String[] permissionsArray = PermissionsManager.getRequestableLocationPermissions(getContext());
            requestPermissions(permissionsArray, PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS);
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings_new_send_feedback) {
            onClickSendFeedback();
        } else if (id == R.id.settings_reset_track_button) {
            onClickResetTrack();
        } else if (id == R.id.settings_new_update_data) {
            onClickUpdate();
        } else if (id == R.id.settings_new_reset_update_data) {
            onClickResetData();
        } else if (id == R.id.settings_new_reset_map_data) {
            onClickResetMapData();
        } else if (id == R.id.settings_new_facebook_custom_login) {
            onClickFacebook();
        } else if (id == R.id.settings_push_button) {
            onClickPushConfig();
        } else if (id == R.id.settings_citizen_push_button) {
            onClickLiveChatPushSettings();
        } else if (id == R.id.settings_new_location_share_toggle) {
            onClickLocationShareToggle();
        } else if (id == R.id.settings_new_schedule_share_toggle) {
            onClickScheduleShareToggle();
        } else if (id == R.id.settings_schedule_syncing_button) {
            toggleScheduleSync();
        } else if (id == R.id.settings_spotify_login) {
            onClickSpotify();
        } else if (id == R.id.settings_tempature_button) {
            final boolean isCelsius = PreferencesFactory.getGlobalPreferences().isWeatherCelsius();
            // The index must follow the order of items below, Fahrenheit at 0 and Celsius at 1;
            // for example, a Celsius preference preselects index 1.
            int selectedIndex = isCelsius ? 1 : 0;
            final CharSequence[] items = {getResources().getString(R.string.weather_farenheit),getResources().getString(R.string.weather_celsius)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.weather_metric)
                    .setPositiveButton(R.string.general_ok,null)
                    .setCancelable(true)
                    .setSingleChoiceItems(items, selectedIndex, new WeatherUnitClickListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        } else if (id == R.id.settings_app_survey) {
            onClickAppSurvey();
        } else if (id == R.id.settings_privacy_policy_view) {
            // A click event is logged with the privacy-policy category before the page opens; the
            // same pattern is used for terms and conditions below.
            String actionString = getString(R.string.analytics_event_click);
            Bundle extras = new Bundle();
            extras.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_privacy_policy));
            AnalyticsManagerVersion4.trackEvent(getContext(), actionString, extras);

            // The URL and title come from the same preferences that decided in onViewCreated
            // whether this row is visible.
            String url = PreferencesFactory.getGlobalPreferences().getPrivacyPolicyUrl();
            String title = PreferencesFactory.getGlobalPreferences().getPrivacyPolicyText();
            startActivity(WebActivity.createIntent(getActivity(), url, title));
        } else if (id == R.id.settings_terms_conditions_view) {
            String actionString = getString(R.string.analytics_event_click);
            Bundle extras = new Bundle();
            extras.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_terms_and_conditions));
            AnalyticsManagerVersion4.trackEvent(getContext(), actionString, extras);

            String url = PreferencesFactory.getGlobalPreferences().getTermsAndConditionsUrl();
            String title = PreferencesFactory.getGlobalPreferences().getTermsAndConditionsText();
            startActivity(WebActivity.createIntent(getActivity(), url, title));
        } else if (id == R.id.settings_health_check_button) {
            onClickHealthCheck();
        } else {
            // Unhandled ids, including the logo's plain tap, are passed to BaseFragment.
            super.onClick(v);
        }
    }

    /**
     * The confirmation dialog wipes cached API responses, the Facebook session, the first-run
     * flag, the model cache, the app database and, if enabled, the proximity database. It then
     * clears map data and queues a fresh settings download. The progress overlay stays until the
     * package listener reports completion.
     */
    public void onClickResetData(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.settings_reset_user_data));
        alertDialogBuilder.setMessage(getString(R.string.settings_reset_data_message));
        alertDialogBuilder.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.settings_delete_user_data_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Shown before the wipe so the overlay is up while the downloadSettings request
                // queued below runs; the package listener hides it.
                progressBar.setVisibility(View.VISIBLE);
                FestApiClient.getInstance().clearCache();

                //clear oauth access token
                if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                    // After logout the button and sharing toggles are redrawn, because
                    // refreshToggles reads the sharing state again.
                    facebookFragment.logout();
                    updateFacebookButton();
                    refreshToggles();
                }

                //reset first run
                PreferencesFactory.getActiveAppPreferences().resetFirstRun();

                //clear and reinstall database
                ModelCore.purgeCache();
                DatabaseFactory.getAppDatabase().dropAndCreateDatabase();

                if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
                    DatabaseFactory.getProximityDatabase().dropAndCreateDatabase();
                }

                clearMapData();
                // Queued after all clearing, so the new download fills the freshly emptied stores.
                downloadSettings();

                //the whole reset runs a second time
                FestApiClient.getInstance().clearCache();

                if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                    facebookFragment.logout();
                    updateFacebookButton();
                    refreshToggles();
                }

                PreferencesFactory.getActiveAppPreferences().resetFirstRun();

                ModelCore.purgeCache();
                DatabaseFactory.getAppDatabase().dropAndCreateDatabase();

                if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
                    DatabaseFactory.getProximityDatabase().dropAndCreateDatabase();
                }

                clearMapData();
                downloadSettings();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Refreshes data without wiping storage: resets first run, drops cached API responses, then
     * queues the same settings download as a full reset. The overlay is hidden by the package
     * listener.
     */
    public void onClickUpdate() {
        progressBar.setVisibility(View.VISIBLE);
        PreferencesFactory.getActiveAppPreferences().resetFirstRun();
        FestApiClient.getInstance().clearCache();
        downloadSettings();
    }

    public void onClickResetMapData(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.settings_reset_map));
        alertDialogBuilder.setMessage(getString(R.string.settings_delete_map_data_check));
        alertDialogBuilder.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.settings_delete_map_data_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                clearMapData();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * After confirmation, logs the reset, marks onboarding incomplete and opens the single or
     * multiple category-list screen, depending on whether multiple tracks are enabled.
     */
    public void onClickResetTrack(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.settings_update_track));
        alertDialogBuilder.setMessage(getString(R.string.settings_reset_track_message));
        alertDialogBuilder.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.settings_reset_track_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                progressBar.setVisibility(View.VISIBLE);

                String actionString = getString(R.string.analytics_event_resettrack);
                Bundle extras = new Bundle();
                extras.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_schedule_tracks));
                AnalyticsManagerVersion4.trackEvent(getContext(), actionString, extras);

                PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(false);
                Intent trackIntent;
                if (!PreferencesFactory.getActiveAppPreferences().getMultipleTracksEnabled()) {
                    trackIntent = new Intent(getActivity(), CategoryListActivity.class);
                } else {
                    trackIntent = new Intent(getActivity(), MultiCategoryListActivity.class);
                }
                //go back to the category screen
                trackIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(trackIntent);
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * The access token, not the stored login flag, picks the branch. With no token a login starts
     * and the button text is left for onResume to update; with a token the shared email is
     * cleared, the session is closed and both buttons are redrawn at once.
     */
    public void onClickFacebook() {

        String actionString;
        String token = FacebookUtil.getAccessToken();
        if (token == null) {
            actionString = getString(R.string.analytics_event_on);
            Bundle extras = new Bundle();
            extras.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            extras.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_facebook));
            AnalyticsManagerVersion4.trackEvent(getContext(), actionString, extras);
            facebookFragment.login();
        } else {
            actionString = getString(R.string.analytics_event_off);
            Bundle extras = new Bundle();
            extras.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            extras.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_facebook));
            AnalyticsManagerVersion4.trackEvent(getContext(), actionString, extras);
            SettingsFragment.facebookEmail = null;
            facebookFragment.logout();
            updateFacebookButton();
            updateScheduleSyncButton();
        }
    }

    /**
     * A null stored Spotify token starts the Spotify login. Otherwise the token and premium flag
     * are cleared and the button is redrawn; the analytics event records on or off to match.
     */
    public void onClickSpotify() {

        String actionString;
        String spotifyToken = PreferencesFactory.getFestUserPreferences().getSpotifyToken();
        if (spotifyToken == null) {
            SpotifyUtils.loginToSpotify(getActivity());

            actionString = getString(R.string.analytics_event_on);
            Bundle extras = new Bundle();
            extras.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            extras.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_spotify));
            AnalyticsManagerVersion4.trackEvent(getContext(), actionString, extras);
        } else {
            PreferencesFactory.getFestUserPreferences().setSpotifyToken(null);
            PreferencesFactory.getFestUserPreferences().setSpotifyPremium(false);
            updateSpotifyButton();

            actionString = getString(R.string.analytics_event_off);
            Bundle extras = new Bundle();
            extras.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            extras.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_spotify));
            AnalyticsManagerVersion4.trackEvent(getContext(), actionString, extras);
        }
    }

    /**
     * Without a Facebook session a tap starts the Facebook login instead of toggling. The
     * analytics event reads sharing state after the action; when a permission request was made,
     * sharing has not changed yet, so the recorded value is the old one.
     */
    public void onClickLocationShareToggle() {

        String actionString;

        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {

            toggleLocation();
        } else {
            onClickFacebook();
        }

        actionString = LocationShareManager.isSharingLocation() ? getString(R.string.analytics_event_on) : getString(R.string.analytics_event_off);
        Bundle extras = new Bundle();
        extras.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
        extras.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_location_with_friends));
        AnalyticsManagerVersion4.trackEvent(getContext(), actionString, extras);
    }

    public void onClickScheduleShareToggle() {
        String actionString;
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            // Sharing is flipped and redrawn only with a Facebook session; otherwise the tap
            // starts a Facebook login and sharing stays as it was.
            ScheduleShareManager.setSharingSchedule(!ScheduleShareManager.isSharingSchedule());
            refreshToggles();
        } else {
            onClickFacebook();
        }
        actionString = ScheduleShareManager.getInstance().isSharingSchedule() ? getString(R.string.analytics_event_on) : getString(R.string.analytics_event_off);
        Bundle extras = new Bundle();
        extras.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
        extras.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_schedule_with_friends));
        AnalyticsManagerVersion4.trackEvent(getContext(), actionString, extras);
    }

    public void onClickPushConfig() {

        // The push-tag screen class is chosen by LaunchManager, and the extra says whether the
        // proximity framework is enabled.
        Intent intent = new Intent(getActivity(), LaunchManager.getPushTagSelectionActivityClass(getActivity()));
        intent.putExtra("on_site_mode", ProximityManager.hasProximityFrameworkEnabled());
        startActivity(intent);
    }

    public void onClickLiveChatPushSettings() {
        startActivity(new Intent(getActivity(), LiveChatPushTagSelectionActivity.class));
    }

    /**
     * Opens a send intent to the configured feedback address. Its subject is built from string
     * resources and the festival name, and its body is a footer listing Android version, device,
     * device id, package and app version, placed after two blank lines so the user writes above
     * it.
     */
    public void onClickSendFeedback() {

        String appVersion;
        String packageName;

        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo();
        appVersion = deviceInfo.appVersion;
        packageName = deviceInfo.packageName;

        String deviceIdentifier = PreferencesFactory.getGlobalPreferences().getDeviceId();

        StringBuilder emailTextBuilder = new StringBuilder();

        emailTextBuilder.append("\n\n--------------------\nAndroid Version: ")
                .append(deviceInfo.androidVersion)
                .append("\nDevice: ")
                .append(deviceInfo.androidDevice)
                .append("\nDevice ID: ")
                .append(deviceIdentifier)
                .append("\nApp: ")
                .append(packageName)
                .append("\nApp Version: ")
                .append(appVersion);

        String emailTextString = emailTextBuilder.toString();

        try {
            aboutPrefix = getString(R.string.homescreen_about_the);
            appName = getString(R.string.homescreen_android_app);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{PreferencesFactory.getGlobalPreferences().getFeedbackEmailAddress()});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, aboutPrefix + " " + PreferencesFactory.getGlobalPreferences().getFestivalName() + " " + appName);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailTextString);
            emailIntent.setType("plain/text");
            // Among the activities that can take the intent, one is matched by a package suffix or
            // a name fragment. When several match, the loop keeps the last one.
            List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);
            ResolveInfo bestMatch = null;
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase(Locale.US).contains("gmail"))
                    bestMatch = info;
            }
            // With a match the intent is sent to that activity directly; without one, the system
            // decides which app handles it.
            if (bestMatch != null)
                emailIntent.setClassName(bestMatch.activityInfo.packageName, bestMatch.activityInfo.name);
            startActivity(emailIntent);
        } catch (Exception e) {
            errorMessage = getString(R.string.toast_app_not_found);
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public void onClickAppSurvey() {
        String urls = PreferencesFactory.getGlobalPreferences().getAppSurveyUrl();

        // The app id is appended with no separator, so the stored URL must end where the id
        // belongs. For example, a prefix ending in "app=" with app id 42 becomes one ending in
        // "app=42".
        urls += PreferencesFactory.getActiveAppPreferences().getAppId();

        Intent browserIntent = WebActivity.createIntent(getActivity(), urls, null);
        startActivity(browserIntent);
    }

    public void onClickHealthCheck() {
        Intent i = new Intent(getActivity(), SettingsHealthCheckActivity.class);
        startActivity(i);
    }

    public final void refreshToggles() {

        // The location toggle shows on only when the sharing flag is set and permission is still
        // granted, so a revoked permission shows it off even if the flag is still on.
        locationShareToggle.setChecked(LocationShareManager.isSharingLocation() && PermissionsManager.areLocationPermissionsGranted(getContext()));
        scheduleShareToggle.setChecked(ScheduleShareManager.isSharingSchedule());
    }

    public final void updateFacebookButton() {
        // Visibility is applied both before and after the text change. That method can only hide
        // the area, never show it.
        updateFacebookVisibility();

        String loginString = getString(R.string.settings_log_in_btn);
        String logoutString = getString(R.string.settings_log_out_btn);


        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            facebookLoginButton.setText(logoutString);
        } else {
            facebookLoginButton.setText(loginString);
        }
        updateFacebookVisibility();
    }

    public void updateSpotifyButton() {
        String loginString = getString(R.string.settings_log_in_btn);
        String logoutString = getString(R.string.settings_log_out_btn);

        // A non-null token means a Spotify session exists, so the button offers logout.
        if (PreferencesFactory.getFestUserPreferences().getSpotifyToken() != null) {
            spotifyLoginButton.setText(logoutString);
        } else {
            spotifyLoginButton.setText(loginString);
        }
    }

    public final void updateFacebookVisibility() {
        String facebookAppId = PreferencesFactory.getActiveSocialPreferences().getFacebookAppId();

        // Hides the Facebook area when no Facebook app id is configured. It never makes the area
        // visible again; onResume does that from showFacebookInSettings.
        if(facebookAppId==null || facebookAppId.isEmpty()) {
            facebookArea.setVisibility(View.GONE);
        }
    }

    /**
     * Counts long-presses on the logo. The first press opens a 10,000 ms window; later presses
     * within it raise the count; a press after it starts a new window with count 1. Example:
     * presses at 0 s, 4 s and 8 s reach count 3, while a press at 12 s resets to 1. Returns true
     * every time, so the long-press is always consumed.
     */
    public boolean verifyBridaniaAccess() {
        if (loginClickCount < 1) {
            lastLoginClickTime = TimeUtils.getCurrentTimeMillis();
            loginClickCount++;
        } else if (lastLoginClickTime != 0 && TimeUtils.getCurrentTimeMillis() < lastLoginClickTime + 10000) {
            loginClickCount++;

            // The developer screen opens only when at least three presses fall in one window, a
            // Facebook session exists, and the stored email contains one of three fixed name
            // fragments and a fixed domain fragment. Otherwise the count keeps rising within the
            // window.
            if (
                    loginClickCount >= 3 &&
                            facebookEmail != null &&
                            PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() &&
                            (
                                    (facebookEmail.contains("alex")) || (facebookEmail.contains("sam")) || (facebookEmail.contains("jordan"))
                            ) &&
                            (facebookEmail.contains("company.example"))
                    ) {
                // The count is reset before leaving, and this activity is finished so the
                // developer screen replaces it.
                loginClickCount = 0;
                Intent i = new Intent(getActivity(), DeveloperViewActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        } else {
            lastLoginClickTime = TimeUtils.getCurrentTimeMillis();
            loginClickCount = 1;
        }
        return true;
    }

    /**
     * The data intent is read without a null check, so these dialogs must always return one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked; the branch depends only on the request code and the extras
        // each dialog returns. An unknown code or extra value does nothing.
        switch (requestCode) {
            case DoStuffLoginDialogFragment.REQUEST_CODE:
                int accountType = data.getIntExtra("ACCOUNT_TYPE", 0);
                switch (accountType) {
                    // The account-type extra defaults to 0 when absent; the two known types open
                    // the username/password dialog or a Facebook login, and both paths end in
                    // postSyncData.
                    case DoStuffLoginDialogFragment.DOSTUFF_ACCOUNT:
                        showUserPassDialog();
                        break;
                    case DoStuffLoginDialogFragment.FACEBOOK_ACCOUNT:
                        facebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                            @Override
                            public void onFinished() {
                                postSyncData();
                            }

                            @Override
                            public void onError() {
                                String failMessage = getString(R.string.facebook_login_failed);
                                // A failed Facebook login offers a retry typed as
                                // AUTHENTICATION_FAILED, which comes back below and restarts
                                // toggleScheduleSync.
                                showSyncRetryDialog(SyncRetryDialogFragment.AUTHENTICATION_FAILED);
                            }

                            @Override
                            public void onCanceled() {
                                String cancelMessage = getString(R.string.facebook_login_cancelled);
                            }
                        });
                        break;
                }

                break;

            case UserPassDialogFragment.REQUEST_CODE:
                // The username/password dialog reports back here, and its return leads straight to
                // uploading the schedule.
                postSyncData();
                break;

            case SyncRetryDialogFragment.REQUEST_CODE:
                int action =  data.getIntExtra("ACTION", 0);
                switch (action) {
                    // An authentication failure restarts the whole login choice, while a general
                    // failure only repeats the upload.
                    case SyncRetryDialogFragment.AUTHENTICATION_FAILED:
                        toggleScheduleSync();
                        break;
                    case SyncRetryDialogFragment.GENERAL_FAILED:
                        postSyncData();
                        break;
                }

                break;
        }
    }

    /**
     * Acts as a login/logout switch for schedule sync, with two flows chosen by the sync mode. In
     * web-embed mode it uses Facebook and a user-data download. In every other mode it uses stored
     * credentials gathered by dialogs whose results return through onActivityResult.
     */
    public final void toggleScheduleSync() {

        if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.WEB_EMBED){
            if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
                // Logging out of web-embed sync also ends the Facebook session, since that mode's
                // login goes through Facebook.
                PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(false);
                facebookFragment.logout();
                updateScheduleSyncButton();
            } else {
                final ProgressSpinnerDialog loginProgressDialog = new ProgressSpinnerDialog();
                loginProgressDialog.show(getFragmentManager(),"ProgressSpinnerDialog");

                // The spinner is handed to the receiver, which stays responsible for it while the
                // download or upload broadcasts arrive.
                userDataReceiver = new SyncProgressReceiver(this, loginProgressDialog);
                //already logged in to facebook with a user token: download the user data right away
                if(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() && CitizenManager.getUserToken() != null) {
                    // Receivers are registered before the download starts, so no completion or
                    // failure broadcast is missed. The download's subscription joins disposables
                    // so onDestroy can cancel it.
                    register();
                    disposables.add(UserDataUtils.downloadUserData(getContext(), CitizenManager.getUserToken(),
                            PreferencesFactory.getGlobalPreferences().getActiveAppId(), false,null));
                } else {
                    //log in to facebook first
                    facebookFragment.loginWithCallback(new FacebookSyncCallback(this, loginProgressDialog));
                }
            }
        } else {
            if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
                // Logout in the other modes only clears the stored flag and credentials; no server
                // call is made.
                PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(false);
                PreferencesFactory.getActiveAppPreferences().setSyncUsername(null);
                PreferencesFactory.getActiveAppPreferences().setSyncPassword(null);
                updateScheduleSyncButton();
            } else {
                String actionString = getString(R.string.analytics_event_login);
                Bundle extras = new Bundle();
                extras.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_schedule_sync));
                AnalyticsManagerVersion4.trackEvent(getContext(), actionString, extras);

                // NOVA mode goes straight to the username/password dialog. Any other mode first
                // asks which account type to use, and the answer comes back in onActivityResult.
                if(PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NOVA) {
                    showUserPassDialog();
                } else {
                    DoStuffLoginDialogFragment loginDialog = new DoStuffLoginDialogFragment();
                    loginDialog.setTargetFragment(this, DoStuffLoginDialogFragment.REQUEST_CODE);
                    loginDialog.show(getFragmentManager(), "DoStuffLoginDialogFragment");
                }
            }
        }

    }

    /**
     * The null check lets this run from click handlers even if the sync button lookup in
     * onViewCreated found nothing.
     */
    public void updateScheduleSyncButton() {
        if (scheduleSyncButton != null) {
            if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
                scheduleSyncButton.setText(getString(R.string.general_log_out));
            } else {
                scheduleSyncButton.setText(getString(R.string.general_log_in));
            }
        }
    }

    public final void showUserPassDialog() {
        //already logged in
        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) return;
        // Targeting this fragment with UserPassDialogFragment.REQUEST_CODE sends the dialog's
        // result to onActivityResult, which then posts the sync data.
        UserPassDialogFragment userPassDialog = new UserPassDialogFragment();
        userPassDialog.setTargetFragment(this, UserPassDialogFragment.REQUEST_CODE);
        userPassDialog.show(getFragmentManager(), "UserPassDialogFragment");
    }

    public final void updateHealthCheckVisibility() {
        // getView() must be non-null here, so this runs only from onViewCreated onward; the row is
        // shown when SettingsIndicatorFragment reports a settings alert.
        LinearLayout healthCheckArea = (LinearLayout)getView().findViewById(R.id.health_check_area);

        if(SettingsIndicatorFragment.shouldShowSettingsAlertIndicator(getContext())) {
            healthCheckArea.setVisibility(View.VISIBLE);
        } else {
            healthCheckArea.setVisibility(View.GONE);
        }
    }

    public final void showSyncRetryDialog(int failureType) {
        // failureType is passed to the dialog, and whatever action it returns arrives in
        // onActivityResult under SyncRetryDialogFragment.REQUEST_CODE.
        SyncRetryDialogFragment retryDialog = SyncRetryDialogFragment.newInstance(failureType);
        retryDialog.setTargetFragment(this, SyncRetryDialogFragment.REQUEST_CODE);
        retryDialog.show(getFragmentManager(), "SyncRetryDialogFragment");
    }


    /**
     * Shows a spinner, runs the upload on a new thread and handles the result on the main thread.
     * doFinally dismisses the spinner on success, on error and on disposal. Errors go to
     * SyncRetryErrorConsumer, and the subscription is kept so onDestroy can cancel it.
     */
    public final void postSyncData() {
        final ProgressSpinnerDialog progressSpinnerDialog = new ProgressSpinnerDialog();
        progressSpinnerDialog.show(getFragmentManager(), "ProgressSpinnerDialog");
        Disposable disposable = ScheduleUtils.postSyncData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new DismissSpinnerAction(progressSpinnerDialog))
                .subscribe(new SyncResponseConsumer(this),
                        new SyncRetryErrorConsumer(this)
                );
        disposables.add(disposable);
    }

    /**
     * The same receiver is registered under four local broadcast actions, for user-data download
     * and schedule-upload completion and failure. The flag stops a second call from registering it
     * again.
     */
    public void register() {
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(userDataReceiver, new IntentFilter("user_data_download_complete"));
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(userDataReceiver, new IntentFilter("user_data_download_failed"));
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(userDataReceiver, new IntentFilter("user_schedule_data_upload_complete"));
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(userDataReceiver, new IntentFilter("user_schedule_data_upload_failed"));
            receiverRegistered = true;
        }
    }

    /**
     * One unregister call detaches the receiver from all four filters, and clearing the flag lets
     * a later register() attach it again.
     */
    public void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(userDataReceiver);
        receiverRegistered = false;
    }
}
