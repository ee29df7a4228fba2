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

import java.util.List;

public class CategoriesTest extends AppTestCase {

    @Test
    public void singleListSavesTheConfirmedCategoryAndGoesOnToOnboarding() throws Exception {
        startApp();
        app.quiet = false;
        open(CategoryListActivity.class, null);
        act("tapText:Electronic and DJs");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("Electronic and DJs", ((TextView) choice.findViewById(R.id.category_choice_text)).getText().toString());
        choice.findViewById(R.id.category_confirm_button).performClick();
        app.settle("confirm");

        assertEquals(List.of(2L), ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
        assertEquals(OnboardingActivity.class, app.top().getClass());
    }

    @Test
    public void multipleListKeepsOnlyTheCheckedCategoriesAndContinuesOnlyWithOne() throws Exception {
        startApp();
        MultiCategoryListActivity screen = (MultiCategoryListActivity) open(MultiCategoryListActivity.class, null);
        MultiCategoryListFragment list = (MultiCategoryListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        assertFalse(list.continueButton.isEnabled());

        act("tapText:Live bands");
        act("tapText:Electronic and DJs");
        act("tapText:Live bands");
        assertTrue(list.continueButton.isEnabled());
        list.continueButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Electronic and DJs", ((TextView) confirm.findViewById(R.id.category_choice_text)).getText().toString());
        confirm.findViewById(R.id.category_confirm_button).performClick();
        app.settle("confirm");

        assertEquals(List.of(2L), ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
        assertEquals(OnboardingActivity.class, app.top().getClass());
    }
}
