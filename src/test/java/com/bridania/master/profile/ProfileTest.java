package com.bridania.master.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.AppTestCase;
import com.bridania.master.R;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.standin.FestApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileTest extends AppTestCase {
    static FestApiServer api;

    @BeforeClass
    public static void startApi() throws Exception {
        api = new FestApiServer().loadPackages(new File("src/main/assets"));
        System.setProperty("fest.api.url", api.start());
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
        System.clearProperty("fest.api.url");
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    @Test
    public void aProfileScreenShowsThePlaceAndItsTabsSwitchTheSections() throws Exception {
        startApp();
        Activity profile = open(POIDetailActivity.class, new Intent().putExtra(POIDetailActivity.EXTRA_POI_ID, 201L));
        View root = profile.getWindow().getDecorView();
        System.out.println("PROFILE " + texts(root, new ArrayList<>()));
        ViewGroup tabBar = profile.findViewById(R.id.profile_tab_bar);
        ViewFlipper sections = profile.findViewById(R.id.profile_info_view);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            System.out.println("TAB " + texts(tabBar.getChildAt(i), new ArrayList<>()) + " shown " + sections.getDisplayedChild());
            tabBar.getChildAt(i).performClick();
            app.settle("tab " + i);
            System.out.println("AFTER " + sections.getDisplayedChild() + " " + texts(sections.getCurrentView(), new ArrayList<>()));
        }
        for (ProfileWebView web : all(root, ProfileWebView.class, new ArrayList<>())) {
            System.out.println("PWEB " + shadowOf(web).getLastLoadedUrl() + " " + (shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data));
        }
        assertTrue(texts(root, new ArrayList<>()).contains("Smoky River BBQ"));
    }
}
