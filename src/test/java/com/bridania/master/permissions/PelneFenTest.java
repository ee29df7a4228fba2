package com.bridania.master.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.bridania.citizen.Citizen;
import com.bridania.master.EngagementTestCase;
import com.bridania.master.LandingActivity;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PelneFenTest extends EngagementTestCase {

    /**
     * Fills in the three date fields and taps continue. Returns the message of a showing dialog,
     * or null when none shows.
     */
    private String submit(String day, String month, String year) throws Exception {
        act("type:day_input_box_text_view=" + day);
        act("type:month_input_box_text_view=" + month);
        act("type:year_input_box_text_view=" + year);
        act("tap:age_gate_continue");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dialog from an earlier submit has been dismissed and no longer shows, so it is not
        // read again as a new message.
        String message = dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
        // The user closes the message before trying again.
        if (message != null) dialog.dismiss();
        return message;
    }

    @Test
    public void aUserUnderTheAgeIsSignedInAnonymouslyAndGetsPastTheGateToOnboarding() throws Exception {
        open(PelneFenLandingActivity.class, null);

        // A birth date in 2020 is under the age, yet the gate still lets the user through.
        submit("07", "03", "2020");

        assertEquals(OnboardingActivity.class, app.top().getClass());
        assertTrue(PreferencesFactory.getGlobalPreferences().isPelneFenComplete());
        // The anonymous sign-in leaves a token.
        assertTrue(Citizen.getInstance().isUserAnonymous() && Citizen.getInstance().getUserToken() != null);
    }

    @Test
    public void aCitizenAppStartsAtTheGateAndGoesOnThroughItsOnboardingToTheLandingScreen() throws Exception {
        JsonObject pkg = bundledPackage();
        JsonObject settings = pkg.getAsJsonArray("root").get(0).getAsJsonObject().getAsJsonObject("Settings");
        // With a Citizen app id in the settings, the start goes to the gate first.
        settings.addProperty("CitizenAppId", "rsf-citizen");
        settings.addProperty("CitizenAppToken", "citizen-token-1");
        api.putPackage(1, "en", pkg.toString());
        try {
            assertEquals(PelneFenLandingActivity.class, startApp().getClass());
            submit("07", "03", "1990");

            // A Citizen app's onboarding begins with the sharing page.
            assertEquals(OnboardingActivity.class, app.top().getClass());
            act("tap:onboarding_share_setup_disable_btn");
            act("tap:spotify_login_skip_btn");
            assertEquals(LandingActivity.class, app.top().getClass());
        } finally {
            // Other tests expect the package without the Citizen settings.
            api.putPackage(1, "en", bundledPackage().toString());
        }
    }

    @Test
    public void aDateThatIsNoDateOrNoNetworkKeepsTheGate() throws Exception {
        PelneFenLandingActivity gate = (PelneFenLandingActivity) open(PelneFenLandingActivity.class, null);

        // 31 February is no date.
        assertEquals(gate.getString(com.bridania.master.R.string.age_gate_incorrect_date), submit("31", "02", "2001"));
        // A field left blank is no date either.
        assertEquals(gate.getString(com.bridania.master.R.string.age_gate_incorrect_date), submit("07", "03", ""));

        // Over the age, but the device has no network to sign in.
        shadowOf((ConnectivityManager) gate.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Over the age, the user still needs a network to sign in; without one the gate stays and
        // is not marked complete.
        assertEquals(gate.getString(com.bridania.master.R.string.age_gate_try_again), submit("07", "03", "1990"));
        assertEquals(PelneFenLandingActivity.class, app.top().getClass());
        assertFalse(PreferencesFactory.getGlobalPreferences().isPelneFenComplete());
    }
}
