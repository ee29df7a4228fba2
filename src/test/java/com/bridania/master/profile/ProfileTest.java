package com.bridania.master.profile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppTestCase;
import com.bridania.master.retail.poi.POIDetailActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ProfileTest extends AppTestCase {

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void aProfileScreenShowsThePackagesPlace() throws Exception {
        startApp();
        app.quiet = false;
        Activity profile = open(POIDetailActivity.class, new Intent().putExtra(POIDetailActivity.EXTRA_POI_ID, 201L));
        List<String> shown = texts(profile.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Smoky River BBQ"));
    }
}
