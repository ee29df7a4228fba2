package com.bridania.master.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.bridania.master.AppTestCase;
import com.bridania.master.R;
import com.bridania.master.categories.multiple.MultiCategoryListActivity;
import com.bridania.master.categories.multiple.MultiCategoryListFragment;
import com.bridania.master.categories.single.CategoryListActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.onboarding.OnboardingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

public class CategoriesTest extends AppTestCase {

    @Test
    public void singleListSavesTheConfirmedTrackWithItsParentAndGoesOnToOnboarding() throws Exception {
        startApp();
        open(CategoryListActivity.class, null);
        act("tapText:Night track");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("Night track", ((TextView) choice.findViewById(R.id.category_choice_text)).getText().toString());
        choice.findViewById(R.id.category_confirm_button).performClick();
        app.settle("confirm");

        // The set holds the confirmed track and its parent, ids 4 and 2, and nothing else; HashSet
        // makes the check ignore order.
        assertEquals(Set.of(4L, 2L), new HashSet<>(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
        assertEquals(OnboardingActivity.class, app.top().getClass());
    }

    @Test
    public void multipleListKeepsOnlyTheCheckedCategoriesAndContinuesOnlyWithOne() throws Exception {
        startApp();
        MultiCategoryListActivity screen = (MultiCategoryListActivity) open(MultiCategoryListActivity.class, null);
        MultiCategoryListFragment list = (MultiCategoryListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        // Continue stays disabled while no category is checked.
        assertFalse(list.continueButton.isEnabled());

        act("tapText:Riverside track");
        act("tapText:Night track");
        // Riverside track is tapped twice and ends unchecked, leaving Night track as the one
        // checked category the dialog names.
        act("tapText:Riverside track");
        assertTrue(list.continueButton.isEnabled());
        list.continueButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Night track", ((TextView) confirm.findViewById(R.id.category_choice_text)).getText().toString());
        confirm.findViewById(R.id.category_confirm_button).performClick();
        app.settle("confirm");

        // The same two ids as the single list: the unchecked Riverside track is not saved.
        assertEquals(Set.of(4L, 2L), new HashSet<>(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
        assertEquals(OnboardingActivity.class, app.top().getClass());
    }
}
