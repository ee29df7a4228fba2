/*
 * Opens the lineup screen: it reads an optional event type id from the "default_extra" intent
 * extra and, when that id belongs to a known event type, puts a one-id event type filter into the
 * arguments of a new LineupFragment placed in the content frame.
 */
package com.bridania.master.lineup.lineup;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.BundleChecker;

public class LineupActivity extends BaseActivity {

    public static final String simpleName = LineupActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts empty and becomes the fragment's arguments, so the fragment gets a filter only if
        // one is put below.
        Bundle bundle = new Bundle();
        String defaultEventTypeId = BundleChecker.getExtra("default_extra", null, getIntent()
                .getExtras());

        long[] eventTypeIds = bundle.getLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS);
        String eventFilterType = bundle.getString(EventTypeFilteringManager.EVENT_FILTER_TYPE);

        if (!TextUtils.isEmpty(defaultEventTypeId)) {
            try {
                // For "12" naming an existing event type the arguments get ids {12}; an unparsable
                // value such as "abc" or a database failure is caught and leaves the arguments
                // without a filter.
                long id = Long.valueOf(defaultEventTypeId);

                Database db = DatabaseFactory.getAppDatabase();

                if (ModelQueries.getAllEventTypes(db).contains(id)) {
                    bundle.putLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS,
                            new long[]{id});
                    bundle.putString(EventTypeFilteringManager.EVENT_FILTER_TYPE, eventFilterType);
                }
            } catch (Exception ex) {
            }
        }

        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The fragment is added on a fresh create; after a configuration change it is restored.
            Fragment fragment = Fragment.instantiate(this, LineupFragment.class.getName(), bundle);
            ft.add(R.id.content_frame, fragment);
            ft.commit();
        }

    }

}
