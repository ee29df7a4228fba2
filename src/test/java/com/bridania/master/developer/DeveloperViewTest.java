package com.bridania.master.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.ShellTestCase;
import com.bridania.master.util.Utils;

import org.junit.Test;

public class DeveloperViewTest extends ShellTestCase {

    @Test
    public void developerViewShowsTheAppAndItsPresenceSettings() throws Exception {
        startAtLanding();
        Activity developer = openFromDrawer("menu_developer_view");

        assertEquals(DeveloperViewActivity.class, developer.getClass());
        assertEquals("1", ((TextView) developer.findViewById(R.id.app_id_value_textview)).getText().toString());

        act("tap:presence_details_button");
        assertEquals("Token presence-app", ((TextView) developer.findViewById(R.id.details_presence_token_value_textview)).getText().toString());
        assertEquals(Utils.getPresenceUrl(), ((TextView) developer.findViewById(R.id.details_presence_endpoint_value_textview)).getText().toString());
        assertNotNull(developer.findViewById(R.id.presence_details_beacon_logs_button));
    }
}
