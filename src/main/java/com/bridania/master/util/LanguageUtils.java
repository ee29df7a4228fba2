package com.bridania.master.util;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Picks the content language: the device's language when the app ships content in it
 * (R.array.supported_languages), else the first supported language.
 */
public class LanguageUtils {

    public static String getBestMatchLanguage() {
        Context context = ContextHelper.getApplicationContext();
        List<String> supported = Arrays.asList(context.getResources().getStringArray(R.array.supported_languages));
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language part counts, lowercased, so the locales de_AT and de_DE both match
        // "de".
        String language = locale == null ? "" : locale.getLanguage().toLowerCase(Locale.US);
        if (supported.contains(language)) {
            return language;
        }
        // An empty supported_languages array falls back to "en".
        return supported.isEmpty() ? "en" : supported.get(0);
    }

    /**
     * The bingo card service of the festival API for the active app, in the best matching
     * language.
     */
    public static String getLocalizedCysaTraUrl() {
        // The service path is appended directly, so a base set through fest.cysatra.url must end
        // in "/". For example, "<host>/api/" gives "<host>/api/CysaTra.svc/cards?appId=3&lang=de".
        return System.getProperty("fest.cysatra.url", PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/") + "CysaTra.svc/cards?appId="
                + PreferencesFactory.getGlobalPreferences().getActiveAppId() + "&lang=" + getBestMatchLanguage();
    }
}
