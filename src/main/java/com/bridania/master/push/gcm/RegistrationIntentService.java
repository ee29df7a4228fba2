package com.bridania.master.push.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.google.android.gms.iid.InstanceID;


/**
 * This service is used to retrieve a GCM ID from Google
 */
public class RegistrationIntentService extends IntentService {

    public static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {

        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        try {
            // Any failure here, including a null token, is caught below and only logged, so the
            // stored registration id is left as it was and a later run retries.
            GCMPreferences preferences = PreferencesFactory.getGCMPreferences();
            InstanceID instanceID = InstanceID.getInstance(this);
            // The id is saved and the follow-up steps run only when the token differs from the
            // stored one or that one was saved under another app version, so an unchanged token
            // of the same version causes no network work.
            String token = instanceID.getToken(preferences.getGCMSender(), "GCM", null);


            // check if token has changed since last retrieval
            if (!token.equals(GCMUtils.getRegistrationId())) {

                // save new token
                preferences.putGCMRegistrationId(token);

                // run registration check
                Utils.executeSafely(new GCMUtils.RegistrationCheckTask());

                // post token to the citizen manager
                CitizenManager.postPushToken(token);

                // mark flag as false to post to co-locator
                PreferencesFactory.getActiveAppPreferences().postedTokenToCoLocator(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
