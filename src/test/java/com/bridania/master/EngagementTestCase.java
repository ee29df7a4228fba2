package com.bridania.master;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.standin.CysaTraServer;
import com.bridania.master.standin.FestApiServer;
import com.bridania.master.standin.TriviaServer;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Base of the engagement tests: the festival API, trivia and bingo stand-ins on loopback, started
 * once and reached through their address settings, as the start command reaches them.
 */
public abstract class EngagementTestCase extends AppTestCase {
    protected static FestApiServer api;
    static String apiUrl, filesUrl, triviaUrl, cysaTraUrl;

    @Before
    public void startServers() throws Exception {
        // The servers start once per JVM and are shared by every later test; only the first test
        // pays for starting them.
        if (api == null) {
            api = new FestApiServer().loadPackages(new File("src/main/assets"));
            apiUrl = api.start();
            filesUrl = api.getFilesUrl();
            triviaUrl = new TriviaServer()
                    .addQuestion(1, "en", "Which river gives the festival its name?", 0, "The Riverside", "The Thames", "The Nile")
                    .addQuestion(1, "en", "How many days does the festival last?", 1, "One", "Two", "Three", "Four").start();
            // The start command's cards
            cysaTraUrl = CysaTraServer.festivalCards().start();
        }
        // The addresses are set again before every test, not only the first, because system
        // properties are global to the JVM and another test may have changed them.
        System.setProperty("fest.api.url", apiUrl);
        System.setProperty("fest.accounts.url", apiUrl);
        System.setProperty("fest.files.url", filesUrl);
        System.setProperty("fest.trivia.url", triviaUrl);
        System.setProperty("fest.cysatra.url", cysaTraUrl);
        // The API client keeps the address it was first built with; build it anew for this server.
        FestApiClient.instance = null;
    }

    /** Starts the app; the package download from the stand-in runs on a background thread, so the splash may stay a while. */
    @Override
    protected Activity startApp() throws Exception {
        super.startApp();
        // The wait may end with the splash still in front after its 20 rounds; the caller gets
        // whatever activity is on top.
        waitFor(() -> !(app.top() instanceof SplashAppActivity));
        return app.top();
    }

    /** Settles until the condition holds, at most about 20 rounds. */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        // This gives up silently when the rounds run out, so a caller that needs the condition
        // must check it again.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            app.settle("wait");
        }
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view showing exactly this text, or null. */
    protected static TextView text(View root, String text) {
        // This compares characters only, so styled text matches its plain string. Unlike the start
        // command's lookup, it also searches hidden views and returns the first match in
        // depth-first order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }
}
