package com.bridania.master;

import android.app.Activity;
import android.view.View;

import com.bridania.master.standin.FestApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;

/** Base of the shell's tests: shorter settling, screens opened from the drawer, a served package. */
public abstract class ShellTestCase extends AppTestCase {
    private static final String[] URLS = {"fest.api.url", "fest.accounts.url", "fest.files.url"};
    private FestApiServer server;
    private final String[] saved = new String[URLS.length];

    @BeforeClass
    public static void fewerRounds() {
        // settle still waits for the app's background threads to be calm
        System.setProperty("launch.rounds", "12");
    }

    @AfterClass
    public static void defaultRounds() {
        // This clears the setting rather than restoring it, so later classes run with the default
        // rounds.
        System.clearProperty("launch.rounds");
    }

    /** Opens the drawer and taps its entry, as a user does. */
    protected Activity openFromDrawer(String entryId) throws Exception {
        act("drawer");
        return act("tap:" + entryId);
    }

    /** The bundled package's section of the given name (an array). */
    protected static JsonArray section(JsonObject pkg, String name) {
        for (JsonElement part : pkg.getAsJsonArray("root")) {
            // The first part of "root" holding the name wins. With no match, the name becomes the
            // exception message.
            if (part.getAsJsonObject().has(name)) return part.getAsJsonObject().getAsJsonArray(name);
        }
        throw new IllegalArgumentException(name);
    }

    /** Serves the package from a festival API stand-in and points the app's address settings at it. */
    protected void servePackage(JsonObject pkg) throws Exception {
        server = new FestApiServer().loadPackages(new File("src/main/assets"));
        server.putPackage(1, "en", pkg.toString());
        String url = server.start();
        for (int i = 0; i < URLS.length; i++) saved[i] = System.getProperty(URLS[i]);
        System.setProperty("fest.api.url", url);
        System.setProperty("fest.accounts.url", url);
        System.setProperty("fest.files.url", server.getFilesUrl());
    }

    @After
    public void stopServer() {
        // Tests that never served a package leave the address settings alone.
        if (server == null) return;
        server.stop();
        for (int i = 0; i < URLS.length; i++) {
            // System.setProperty rejects a null value, so a setting that was unset before the test
            // is cleared rather than restored.
            if (saved[i] == null) System.clearProperty(URLS[i]);
            else System.setProperty(URLS[i], saved[i]);
        }
    }

    /** The view showing exactly this text, or null. */
    protected View text(Activity a, String text) {
        return app.findText(a.getWindow().getDecorView(), text);
    }
}
