package com.bridania.master.festtab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.ShellTestCase;

import org.junit.Test;

public class FestTabTest extends ShellTestCase {

    @Test
    public void festivalGuideShowsTheTabsOfItsFileWithTypedArguments() throws Exception {
        startAtLanding();
        FestTabActivity guide = (FestTabActivity) openFromDrawer("menu_festival_guide");

        assertEquals("Festival guide", guide.getTitle().toString());
        for (String tab : new String[] {"Site plan", "FAQ", "Getting here"}) {
            assertNotNull(tab, text(guide, tab));
        }
        assertNotNull(((ImageView) guide.findViewById(R.id.image)).getDrawable());

        // Six arguments, one per type, go in; five keys come out, because the float entry "f" is
        // left out of the bundle.
        FestTabScreen screen = new FestTabParser().parseTabFile("{\"title\":\"T\",\"default_tab\":1,\"tabs\":[{\"name\":\"A\","
                + "\"fragment\":\"x.Y\",\"args\":[{\"type\":\"string\",\"key\":\"s\",\"value\":\"v\"},{\"type\":\"int\",\"key\":\"i\",\"value\":\"7\"},"
                + "{\"type\":\"long\",\"key\":\"l\",\"value\":\"9000000000\"},{\"type\":\"long_array\",\"key\":\"la\",\"value\":\"3,4\"},"
                + "{\"type\":\"boolean\",\"key\":\"b\",\"value\":\"true\"},{\"type\":\"float\",\"key\":\"f\",\"value\":\"1\"}]}]}");
        // default_tab is taken as given.
        assertEquals(1, screen.defaultTab);
        Bundle args = guide.buildFragmentArguments(screen.festTabs.get(0));
        assertEquals("v", args.getString("s"));
        assertEquals(7, args.getInt("i"));
        // 9000000000 is beyond int range, so this checks that long values are parsed as long.
        assertEquals(9000000000L, args.getLong("l"));
        // A comma-separated value becomes a long array in order: "3,4" gives {3, 4}.
        assertArrayEquals(new long[] {3, 4}, args.getLongArray("la"));
        assertEquals(true, args.getBoolean("b"));
        assertEquals(5, args.size());

        // A tab without its args leaves the screen with its title but no tab list.
        FestTabScreen broken = new FestTabParser().parseTabFile("{\"title\":\"T\",\"default_tab\":0,\"tabs\":[{\"name\":\"A\",\"fragment\":\"x.Y\"}]}");
        assertEquals("T", broken.title);
        assertNull(broken.festTabs);
    }
}
