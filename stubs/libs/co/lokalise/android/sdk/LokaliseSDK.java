// Stand-in for the Lokalise Android SDK (not served by any registry): a plain stand-in of the
// over-the-air translation service. It takes the project settings but fetches nothing, so the
// strings bundled with the app stay in place.
package co.lokalise.android.sdk;

import android.content.Context;

public class LokaliseSDK {

    public static String apiToken;
    public static String projectId;
    public static boolean preRelease;

    public static void init(String sdkToken, String projectId, Context context) {
        LokaliseSDK.apiToken = sdkToken;
        LokaliseSDK.projectId = projectId;
    }

    public static void setPreRelease(boolean preRelease) {
        LokaliseSDK.preRelease = preRelease;
    }

    /**
     * No translation server is reached; the bundled strings remain the app's strings.
     */
    public static void updateTranslations() {
    }
}
