package com.bridania.master.packager;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.bridania.master.AppTestCase;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

public class PackageServiceTest extends AppTestCase {
    /**
     * The bundled package, used as the server's copy and restored after each test.
     */
    private static final String BUNDLED = "src/main/assets/pkgs/1/en/package.json";

    @After
    public void restoreServerPackage() throws Exception {
        api.putPackage(1, "en", new String(Files.readAllBytes(Paths.get(BUNDLED)), StandardCharsets.UTF_8));
    }

    private static int artistCount() {
        try (Cursor artists = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + Artist.LOADER.getTableName())) {
            return artists.getCount();
        }
    }

    @Test
    public void firstRunImportsTheServersPackageIntoTheDatabaseAndItsSettingsIntoThePreferences() throws Exception {
        // The new name tells the server's copy from the bundled fallback, which keeps the old
        // name.
        api.putPackage(1, "en", new String(Files.readAllBytes(Paths.get(BUNDLED)), StandardCharsets.UTF_8)
                .replace("Riverside Sound Festival", "Harbour Lights Festival"));

        assertEquals(OnboardingActivity.class, startApp().getClass());

        Database db = DatabaseFactory.getAppDatabase();
        // Six artists and two schedule days are what the package holds.
        assertEquals(6, artistCount());
        assertEquals(2, ModelQueries.getAllScheduleDays(db).size());
        assertEquals("Harbour Lights Festival", PreferencesFactory.getGlobalPreferences().getFestivalName());
    }
}
