/*
 * Handles a click that picks one category. It replaces the saved category selection in the user
 * database with this category and, if it has one, its parent. It then closes the dialog, logs an
 * analytics event and opens the onboarding screen. These steps run in that order on a single
 * click, so the new selection is saved before the next screen starts.
 */
package app.categories.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Categories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.view.FestCardDialog;

@SuppressWarnings("WeakerAccess")
public final class CategorySelectClickListener implements View.OnClickListener {
    public final CategoryAdapterListener adapterListener;
    public final Categories category;
    public final FestCardDialog dialog;

    public CategorySelectClickListener(final CategoryAdapterListener adapterListener,
                                       final Categories category,
                                       final FestCardDialog dialog) {
        this.adapterListener = adapterListener;
        this.category = category;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        // deselect all saved categories
        ModelQueries.deselectAllCategories(DatabaseFactory.getUserDatabase());

        //create new saved categories and select them
        SelectedCategory savedCategory = new SelectedCategory(category.getId());
        // The dirty flag is set alongside the selected flag; the payload builder sends dirty
        // categories, split into Selected and Removed by that selected flag.
        savedCategory.setIsDirty(true);
        savedCategory.setIsSelected(true);
        savedCategory.save(DatabaseFactory.getUserDatabase());

        // Categories may have a parent.
        if (category.getCategoryParentId() != 0) {
            // A parent id of 0 means no parent. Otherwise the parent is saved as selected and
            // dirty too, so choosing a child category, for example id 12 with parent 3, leaves
            // both 12 and 3 selected.
            savedCategory = new SelectedCategory(category.getCategoryParentId());
            savedCategory.setIsDirty(true);
            savedCategory.setIsSelected(true);
            savedCategory.save(DatabaseFactory.getUserDatabase());
        }

        dialog.dismiss();

        //analytics
        Bundle params = new Bundle();
        // The event's parameters are a fixed category value and the chosen category's name, both
        // under keys taken from string resources.
        params.putString(adapterListener.fragment.getString(R.string.analytics_param_key_category), adapterListener.fragment.getString(R.string.analytics_param_value_schedule_tracks));
        params.putString(adapterListener.fragment.getString(R.string.analytics_param_key_trackname), category.getCategoryName());
        String choose = adapterListener.fragment.getString(R.string.analytics_event_choosetrack);
        AnalyticsManagerVersion4.trackEvent(adapterListener.fragment.getContext(), choose, params);

        // Open the onboarding screen.
        Intent intent = new Intent(adapterListener.fragment.getContext(), OnboardingActivity.class);
        // Onboarding is started from the fragment only after the dialog has been dismissed and the
        // event logged.
        adapterListener.fragment.startActivity(intent);
    }
}
