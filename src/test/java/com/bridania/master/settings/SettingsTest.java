package com.bridania.master.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.EngagementTestCase;
import com.bridania.master.R;
import com.bridania.master.healthcheck.SettingsHealthCheckActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends EngagementTestCase {

    private Activity settings;

    /**
     * The dialogs are DialogFragments of the parent manager of SettingsFragment. Null means the
     * tag is not shown.
     */
    private AlertDialog dialog(String tag) {
        SettingsFragment fragment = (SettingsFragment) ((SettingsActivity) settings).getSupportFragmentManager().findFragmentById(R.id.container);
        DialogFragment shown = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag(tag);
        return shown == null ? null : (AlertDialog) shown.getDialog();
    }

    /** Logs in to schedule sync as the app does: the account choice, then the username and password. */
    private void logIn(String username, String password) throws Exception {
        act("tap:settings_schedule_syncing_button");
        // Accepting the account choice opens the username and password dialog.
        dialog("DoStuffLoginDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle("account");
        AlertDialog login = dialog("UserPassDialogFragment");
        ((EditText) login.findViewById(R.id.username_box)).setText(username);
        ((EditText) login.findViewById(R.id.password_box)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Login finishes in the background, so wait for either outcome: the retry dialog on
        // failure, or the button turning to log out on success.
        waitFor(() -> dialog("SyncRetryDialogFragment") != null
                || settings.getString(R.string.general_log_out).contentEquals(syncButton().getText()));
    }

    private Button syncButton() {
        return settings.findViewById(R.id.settings_schedule_syncing_button);
    }

    @Test
    public void weatherUnitsAndScheduleSyncLoginAndLogout() throws Exception {
        startAtLanding();
        // A festival whose schedule sync uses accounts of its own rather than Facebook.
        PreferencesFactory.getGlobalPreferences().putString(GlobalPreferences.SYNC_MODE, "DO_STUFF");
        act("drawer");
        settings = act("tapText:Settings");
        assertEquals(SettingsActivity.class, settings.getClass());

        boolean celsius = PreferencesFactory.getGlobalPreferences().isWeatherCelsius();
        act("tap:settings_tempature_button");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, celsius ? 0 : 1, 0);
        assertEquals(!celsius, PreferencesFactory.getGlobalPreferences().isWeatherCelsius());
        act("dialog:" + settings.getString(R.string.general_ok));

        logIn("alex", "secret");
        assertEquals(settings.getString(R.string.general_log_out), syncButton().getText().toString());
        assertTrue(PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn());

        // While logged in, the same button logs out at once with no dialog.
        act("tap:settings_schedule_syncing_button");
        assertEquals(settings.getString(R.string.general_log_in), syncButton().getText().toString());
        assertFalse(PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn());

        // The account now holds its password: another one is refused and the retry dialog offers to try again.
        logIn("alex", "wrong");
        assertEquals(settings.getString(R.string.sync_credentials_error),
                ((TextView) dialog("SyncRetryDialogFragment").findViewById(android.R.id.message)).getText().toString());
        assertEquals(settings.getString(R.string.general_log_in), syncButton().getText().toString());
        assertFalse(PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn());

        // The negative button gives up instead of retrying, leaving the user logged out.
        dialog("SyncRetryDialogFragment").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle("closed");
        act("tap:settings_health_check_button");
        assertEquals(SettingsHealthCheckActivity.class, app.top().getClass());
        // push was declined: the notifications check says what to do
        assertEquals(settings.getString(R.string.settings_health_check_notifications_button_text),
                ((TextView) app.top().findViewById(R.id.notification_button)).getText().toString());
    }
}
