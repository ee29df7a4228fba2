package com.bridania.master.packager;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.bridania.master.AppTestCase;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

public class PackageFallbackTest extends AppTestCase {

    @After
    public void restoreServerPackage() throws Exception {
        // Puts the bundled package back on the shared server so later tests have a package to
        // download.
        api.putPackage(1, "en", new String(Files.readAllBytes(Paths.get("src/main/assets/pkgs/1/en/package.json")), StandardCharsets.UTF_8));
    }

    @Test
    public void withNoPackageOnTheServerTheFirstRunFallsBackToTheBundledOne() throws Exception {
        // With null the server has no package for festival 1 in English.
        api.putPackage(1, "en", null);

        assertEquals(OnboardingActivity.class, startApp().getClass());

        // Six artists is the number in the bundled package.
        assertEquals(6, artistCount());
        assertEquals("Riverside Sound Festival", PreferencesFactory.getGlobalPreferences().getFestivalName());
    }

    private static int artistCount() {
        try (Cursor artists = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + Artist.LOADER.getTableName())) {
            return artists.getCount();
        }
    }
}
