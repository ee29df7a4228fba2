/*
 * Shows the events of a single event type, titled with that type's name from the database.
 * createIntent and createExtras pack the type id and a when-spinner flag into the extras. onCreate
 * reads the id back and hosts a WhenFragment or a LineupFragment for it. The choice between them
 * comes from the active app's filtering preference.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.interfaces.OnClickGridViewCallback;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;

public class EventTypeListActivity extends BaseActivity implements OnClickGridViewCallback {

    public static final String BUNDLE_EXTRA_EVENT_TYPE_ID = "extra_event_type_id";
    public static final String BUNDLE_USE_WHEN_SPINNER = "extra_use_when_spinner";

    /**
     * Uses false for the when-spinner flag.
     */
    public static Intent createIntent(final Context context, final long eventTypeId) {
        return createIntent(context, eventTypeId, false);
    }

    public static Intent createIntent(final Context context, final long eventTypeId, boolean isUseToWhenSpinner) {
        final Intent intent = new Intent(context, EventTypeListActivity.class);
        intent.putExtras(createExtras(eventTypeId, isUseToWhenSpinner));
        return intent;
    }

    public static Bundle createExtras(final long eventTypeId, boolean isUseToWhenSpinner) {
        final Bundle extras = new Bundle();
        extras.putLong(BUNDLE_EXTRA_EVENT_TYPE_ID, eventTypeId);
        extras.putBoolean(BUNDLE_USE_WHEN_SPINNER, isUseToWhenSpinner);
        return extras;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        final Database db = DatabaseFactory.getAppDatabase();
        // A missing id reads as -1; the intent's extras must be present.
        final long eventTypeId = getIntent().getExtras().getLong(BUNDLE_EXTRA_EVENT_TYPE_ID, -1);
        // Wrapped in a one-element array because both fragments take an array of type ids.
        final long[] eventTypeIds = { eventTypeId };

        setTitle(ModelQueries.getEventTypeName(db, eventTypeId));

        boolean whenSpinnerPresent = PreferencesFactory.getActiveAppPreferences().isFilteringTypelistToWhen();

        Fragment fragment;
        if(whenSpinnerPresent) {
            fragment = WhenFragment.newInstance(eventTypeIds);
        } else {
            fragment = LineupFragment.newInstance(true, eventTypeIds);
        }

        // If the chosen newInstance yields null, the activity finishes instead of showing an empty
        // screen.
        if (fragment != null) {
            // The fragment is added only on a fresh create; after recreation the restored fragment
            // stays and the one built above is not used.
            if (savedInstanceState == null) {
                // Marks the fragment as visible to the user before it is added.
                fragment.setUserVisibleHint(true);
                final FragmentManager fragmentManager = getSupportFragmentManager();
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.content_frame, fragment);
                fragmentTransaction.commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClickGridView(int id) {

    }
}
