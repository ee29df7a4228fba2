/*
 * Handles the continue click. It first clears every category selection in the user database, then
 * saves each category the fragment holds as selected and dirty, plus its parent when it has one.
 * It logs one choose-track analytics event per category and finally opens OnboardingActivity. The
 * deselect must run first, or earlier selections would stay alongside the new ones.
 */
package app.categories.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.categories.multiple.MultiCategoryListFragment.ContinueClickListener;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.userdb.SelectedCategory;

public final class CategorySelectListener implements View.OnClickListener {

    public final ContinueClickListener outer;

    public CategorySelectListener(ContinueClickListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        // Stores the categories the user selected (with their parents) and tracks each choice.
        ModelQueries.deselectAllCategories(DatabaseFactory.getUserDatabase());
        // With an empty selection list, nothing is saved and no event is sent, but onboarding
        // still opens.
        for (int i = 0; i < this.outer.fragment.selectedCategories.size(); i++) {
            SelectedCategory category = new SelectedCategory(this.outer.fragment.selectedCategories.get(i).getId());
            category.setIsDirty(true);
            category.setIsSelected(true);
            category.save(DatabaseFactory.getUserDatabase());

            // A parent id of 0 means there is no parent. A parent shared by two chosen children is
            // saved twice.
            if (this.outer.fragment.selectedCategories.get(i).getCategoryParentId() != 0) {
                SelectedCategory parentCategory = new SelectedCategory(this.outer.fragment.selectedCategories.get(i).getCategoryParentId());
                parentCategory.setIsDirty(true);
                parentCategory.setIsSelected(true);
                parentCategory.save(DatabaseFactory.getUserDatabase());

            }

            // Each event carries the schedule-tracks value under the category key and the
            // category's name under the track-name key.
            Bundle trackBundle;
            trackBundle = new Bundle();
            trackBundle.putString(this.outer.fragment.getString(R.string.analytics_param_key_category), this.outer.fragment.getString(R.string.analytics_param_value_schedule_tracks));
            trackBundle.putString(this.outer.fragment.getString(R.string.analytics_param_key_trackname), this.outer.fragment.selectedCategories.get(i).getCategoryName());
            AnalyticsManagerVersion4.trackEvent(this.outer.fragment.getContext(), this.outer.fragment.getString(R.string.analytics_event_choosetrack), trackBundle);

        }

        Intent intent = new Intent(this.outer.fragment.getContext(), OnboardingActivity.class);
        outer.fragment.startActivity(intent);
    }
}
