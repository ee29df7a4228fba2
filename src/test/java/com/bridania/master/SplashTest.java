package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.onboarding.OnboardingActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SplashTest extends ShellTestCase {

    @Test
    public void firstRunLoadsThePackageTheFestivalApiServesThenShowsOnboarding() throws Exception {
        JsonObject pkg = bundledPackage();
        // Renaming the third artist marks the served package apart from the bundled one, so
        // finding the new name proves the first run stored what the API served.
        section(pkg, "Artists").get(2).getAsJsonObject().addProperty("ArtistName", "Pulse Theory Live");
        servePackage(pkg);

        assertEquals(OnboardingActivity.class, startApp().getClass());

        List<String> names = new ArrayList<>();
        try (Cursor artists = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + Artist.LOADER.getTableName())) {
            while (artists.moveToNext()) names.add(artists.getString(artists.getColumnIndexOrThrow("ArtistName")));
        }
        assertTrue(names.toString(), names.contains("Pulse Theory Live"));
        // The rename adds no row, so the table holds the same six artists that StartTest counts
        // for the bundled package.
        assertEquals(6, names.size());
    }
}
