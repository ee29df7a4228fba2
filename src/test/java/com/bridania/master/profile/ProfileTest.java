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

import com.bridania.master.social.SocialTestCase;
import com.bridania.master.R;
import com.bridania.master.retail.poi.POIDetailActivity;

import org.junit.Test;

import java.util.List;

public class ProfileTest extends SocialTestCase {

    /**
     * Depth-first search for the first ProfileWebView; null when the tree holds none.
     */
    static ProfileWebView about(View v) {
        if (v instanceof ProfileWebView) return (ProfileWebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ProfileWebView found = about(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aProfileShowsThePlaceWithItsAboutTextAndItsTabsSwitchTheSections() throws Exception {
        startApp();
        // POI 201 is the Smoky River BBQ of the bundled package.
        Activity profile = open(POIDetailActivity.class, new Intent().putExtra(POIDetailActivity.EXTRA_POI_ID, 201L));
        assertTrue(texts(profile.findViewById(R.id.header_title_area)).contains("Food court, north row"));
        assertEquals("Smoky River BBQ", ((TextView) profile.findViewById(R.id.toolbar_title)).getText().toString());

        ViewGroup tabs = profile.findViewById(R.id.profile_tab_bar);
        assertEquals(List.of("About", "Menu", "Reviews"), texts(tabs));
        ViewFlipper sections = profile.findViewById(R.id.profile_info_view);
        // The flipper opens on the About section.
        assertEquals(R.id.profile_about_container, sections.getCurrentView().getId());
        // The about text loads as HTML into the web view, so it is read from the last load with a
        // base URL.
        String aboutHtml = shadowOf(about(sections.getCurrentView())).getLastLoadDataWithBaseURL().data;
        assertTrue(aboutHtml, aboutHtml.contains("Brisket, pulled jackfruit and cornbread."));

        // Tabs run About, Menu, Reviews, so child 1 is the Menu tab.
        tabs.getChildAt(1).performClick();
        app.settle("menu tab");
        assertEquals(R.id.profile_menu_container, sections.getCurrentView().getId());
        assertTrue(texts(sections.getCurrentView()).contains("Brisket sandwich"));

        tabs.getChildAt(2).performClick();
        app.settle("reviews tab");
        assertEquals(R.id.profile_review_container, sections.getCurrentView().getId());
    }
}
