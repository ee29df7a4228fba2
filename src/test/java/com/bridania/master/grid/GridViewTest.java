package com.bridania.master.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bridania.master.ShellTestCase;

import org.junit.Test;

public class GridViewTest extends ShellTestCase {

    @Test
    public void gridShowsEachScheduleDayOnItsStages() throws Exception {
        startAtLanding();
        GridViewActivity grid = (GridViewActivity) openFromDrawer("menu_grid_schedule");

        assertEquals(2, grid.mDateSpinner.getCount());
        for (String shown : new String[] {"River Stage", "Grove Tent", "The Lanterns", "Mara Velez", "Pulse Theory", "6:00 PM"}) {
            assertNotNull(shown, text(grid, shown));
        }
        // This act plays only on the second day, so it must be absent until day 2 is picked.
        assertNull(text(grid, "Brass Avenue"));
        // the hour row labels each hour from the day's first set at 5 PM
        assertNotNull(text(grid, " 5 PM"));
        assertNotNull(text(grid, " 9 PM"));

        // Position 1 is the second of the two days; settle lets the grid rebuild before it is
        // read.
        grid.mDateSpinner.setSelection(1);
        app.settle("day 2");

        assertNotNull(text(grid, "Brass Avenue"));
        assertNull(text(grid, "The Lanterns"));
    }
}
