/*
 * Runs startup work when constructed. It hands a background task to Utils.executeSafely, then
 * uploads user data for the active app id. The task asks FileFetcher to refresh, one at a time,
 * each tab-activity file named in global preferences.
 */
package com.bridania.master.util;

import android.content.Context;
import android.os.AsyncTask;

import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.user.UserDataUtils;

import java.util.List;

public class StartupTasks {

    /**
     * Raw AsyncTask: the parameters and result are unused, and the result is always null.
     */
    public static class TabActivitiesFetchTask extends AsyncTask{

        @Override
        public Object doInBackground(Object[] objects) {
            // A null list means there is nothing to fetch, and the loop is skipped.
            List<String> tabActivityFiles = PreferencesFactory.getGlobalPreferences().getTabActivityFileNameArray();
            // Read once before the loop so every file uses the same app id.
            final int appId = PreferencesFactory.getActiveAppPreferences().getAppId();

            if (tabActivityFiles != null) {
                for (String tabFile : tabActivityFiles) {
                    // Each file gets the same app id, "tab_activities" folder and best-match
                    // language code, and only the name differs.
                    AssetFile assetFile = new AssetFile();
                    assetFile.setAppId(appId);
                    assetFile.setFileName(tabFile);
                    assetFile.setS3FolderName("tab_activities");
                    assetFile.setLanguageCode(LanguageUtils.getBestMatchLanguage());
                    FileFetcher.refreshJsonFile(ContextHelper.getApplicationContext(), assetFile);
                }
            }
            return null;
        }
    }

    public StartupTasks(Context context) {
        // fetch tab activity resources
        Utils.executeSafely(new TabActivitiesFetchTask());

        // Runs right after the fetch is handed off, without waiting for it.
        UserDataUtils.uploadUserData(context, PreferencesFactory.getGlobalPreferences().getActiveAppId(), null);
    }
}
