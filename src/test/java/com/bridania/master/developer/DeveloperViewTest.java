package com.bridania.master.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.ShellTestCase;
import com.bridania.master.util.Utils;

import org.junit.Test;

import java.text.DateFormat;
import java.util.Date;

public class DeveloperViewTest extends ShellTestCase {

    @Test
    public void developerViewShowsTheAppItsPresenceSettingsAndPresenceLogs() throws Exception {
        startAtLanding();
        // a presence rule fired, recorded as the proximity manager records it
        RecordedRuleObject rule = new RecordedRuleObject();
        rule.setRuleId(42);
        rule.setName("Main gate welcome");
        rule.setType(RecordedRuleObject.Type.fromString("Beacon"));
        // Kept to check the log row's time text, built below in the same format.
        long firedAt = System.currentTimeMillis();
        rule.setTimestamp(firedAt);
        // Saved before the developer view opens, so its log holds exactly this one rule.
        RecordedRuleObjectDao.saveItem(rule);
        Activity developer = openFromDrawer("menu_developer_view");

        assertEquals(DeveloperViewActivity.class, developer.getClass());
        assertEquals("1", ((TextView) developer.findViewById(R.id.app_id_value_textview)).getText().toString());
        // the title is readable on the purple toolbar
        assertEquals(developer.getColor(R.color.nav_bar_text_color), ((TextView) text(developer, "Developer view")).getCurrentTextColor());

        act("tap:presence_details_button");
        assertEquals("Token presence-app", ((TextView) developer.findViewById(R.id.details_presence_token_value_textview)).getText().toString());
        assertEquals(Utils.getPresenceUrl(), ((TextView) developer.findViewById(R.id.details_presence_endpoint_value_textview)).getText().toString());

        act("tap:presence_details_beacon_logs_button");
        // Only the one saved rule is logged, so the count is 1.
        assertEquals("1", ((TextView) developer.findViewById(R.id.developer_view_log_count_value_text_view)).getText().toString());
        assertNotNull(text(developer, "Main gate welcome"));
        assertNotNull(text(developer, "42"));
        // Must match the screen's format exactly: SHORT date, MEDIUM time, in the default locale
        // and time zone.
        assertNotNull(text(developer, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(firedAt))));
    }
}
