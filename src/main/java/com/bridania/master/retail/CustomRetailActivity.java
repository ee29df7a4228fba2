/*
 * Builds the retail tab intent from a caller-supplied category string instead of the full ordered
 * category list, with the same excluded-category filter and preference flags as the parent class.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomRetailActivity extends ConfigurableRetailTabActivity {
    public static Intent createStandardIntent(Context context, String categories, String title) {
        boolean hasrhot = PreferencesFactory.getGlobalPreferences().hasRetailWhatsHotEnabled();
        boolean hasmymenu = PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled();
        String[] excluded = context.getResources().getStringArray(R.array.poi_excluded_categories);

        List<Long> categoriesList = Utils.convertStringToLongArrayList(categories);
        // The parsed ids are copied into a new list, so the removals below change only this copy.
        ArrayList<Long> newcategories = new ArrayList<>();
        for (Long string : categoriesList) {
            newcategories.add(string);
        }

        if (!PreferencesFactory.getActiveAppPreferences().shouldShowExcludedPOIs()) {
            for (int i = 0; i < excluded.length; i++) {
                try {
                    // A lookup that fails is printed and that name is skipped, so the remaining
                    // exclusions still apply.
                    newcategories.remove(ModelQueries.getPOICategoryIdFromCategoryName(
                            DatabaseFactory.getAppDatabase(), excluded[i]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // createIntent names ConfigurableRetailTabActivity as its target, so the returned intent
        // opens that class.
        return createIntent(context, newcategories, hasrhot, hasmymenu, title);
    }
}
