/*
 * Hosts one child fragment at a time inside R.id.child_content_frame. When a subclass supplies
 * more than one SpinnerItem, the user switches between them with a Spinner placed in the options
 * menu. onCreate fetches the items once and restores the current tag and position. onViewCreated
 * shows the first item, or the item at mSelectedPosition when there is only one, and the spinner's
 * listener calls navigateTo on later picks. navigateTo reuses a cached or already-added child by
 * tag, attaching it and detaching the previous one, and each real switch reports a screen view
 * when tracking is on and then calls onSpinnerItemSelected.
 */
package com.bridania.master.social.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.social.news.NewsSourceAdapter;
import com.bridania.master.view.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SocialSpinnerFragment extends BaseFragment {

    public static final String TAG = SocialSpinnerFragment.class.getSimpleName();

    private static final String STATE_TAG = "state_tag";
    private static final String STATE_SELECTED_POSITION = "state_selected_position";

    /**
     * Children keyed by tag (the item title), filled as fragments are created or found in the
     * child fragment manager; navigateTo checks this map before asking the manager.
     */
    public Map<String, Fragment> mFragmentCache = new HashMap<>();
    /**
     * Child currently attached; it is detached on the next switch and its class is what
     * trackScreen reports.
     */
    public Fragment mFragment;
    public Spinner mSpinner;
    /**
     * Tag of mFragment; null until the first navigation, and compared in navigateTo to skip
     * reselecting the item already shown.
     */
    public String mTag;
    /**
     * Written when the user picks an item in the spinner or state is restored, and reapplied to the spinner each
     * time the options menu is prepared.
     */
    public int mSelectedPosition;
    /**
     * While false, trackScreen reports nothing; only startTracking and stopTracking change it.
     */
    public boolean mTracking;
    public List<SpinnerItem> mSpinnerItems;

    /**
     * One spinner entry; navigateTo uses the title as the child fragment's tag, so two items with
     * equal titles map to the same cached fragment.
     */
    public interface SpinnerItem {
        CharSequence getTitle();
        Class<?> getFragmentClass();
        Bundle getArgs();
        int getSortOrder();
    }

    public static class SimpleSpinnerItem implements SpinnerItem {

        public CharSequence title;
        public Class<?> fragmentClass;
        public Bundle args;
        public int sortOrder;

        /**
         * A SpinnerItem class implemented for ease of use.
         * @param title CharSequence that will appear in the Spinner
         * @param fragmentClass Class represents the Fragment that will be initiated and opened when Spinner item is selected
         */
        public SimpleSpinnerItem(CharSequence title, Class<?> fragmentClass) {
            this(title, fragmentClass, 0);
        }

        public SimpleSpinnerItem(CharSequence title, Class<?> fragmentClass, int sortOrder) {
            this(title, fragmentClass, null, sortOrder);
        }

        public SimpleSpinnerItem(CharSequence title, Class<?> fragmentClass, Bundle args, int sortOrder) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.args = args;
            this.sortOrder = sortOrder;
        }

        @Override
        public CharSequence getTitle() {
            return title;
        }

        @Override
        public Class<?> getFragmentClass() {
            return fragmentClass;
        }

        @Override
        public Bundle getArgs() {
            return args;
        }

        @Override
        public int getSortOrder() {
            return sortOrder;
        }
    }

    /**
     * Called once in onCreate; the list size picks the mode: empty shows nothing, one item shows
     * it without a spinner, more than one adds the spinner menu.
     */
    public abstract List<SpinnerItem> getSpinnerItems();

    /**
     * Called at the end of every navigateTo that actually switches, after the transaction is
     * committed and mFragment and mTag are updated.
     */
    public abstract void onSpinnerItemSelected(Fragment newFragment, String newTag);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mSpinnerItems = getSpinnerItems();

        // On recreation the child manager has restored its fragments, so the previous child is
        // found by its saved tag and seeded into the cache; if it is gone, mFragment and mTag stay
        // null and the next navigateTo adds a fresh instance.
        if (savedInstanceState != null) {
            mSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            String tag = savedInstanceState.getString(STATE_TAG);
            if (tag != null) {
                mFragment = getChildFragmentManager().findFragmentByTag(tag);
                if (mFragment != null) {
                    mTag = tag;
                    mFragmentCache.put(tag, mFragment);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TAG, mTag);
        outState.putInt(STATE_SELECTED_POSITION, mSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no items, no child is ever added.
        if (mSpinnerItems.size() == 0) return;

        boolean useSpinner = mSpinnerItems.size() > 1;
        if (useSpinner) {
            // On a fresh start the first item is shown; after recreation the restored child is
            // already in place and the saved position is reapplied to the spinner in
            // onPrepareOptionsMenu.
            if (savedInstanceState == null) {
                navigateTo(mSpinnerItems.get(0));
            }
        } else {
            // Without a spinner there is exactly one item; after recreation navigateTo returns
            // early because the restored mTag equals its title.
            navigateTo(mSpinnerItems.get(mSelectedPosition));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        boolean useSpinner = mSpinnerItems.size() > 1;
        if (useSpinner) {
            inflater.inflate(R.menu.spinner_menu, menu);

            MenuItem spinnerItem;
            // If resolving R.id.menu_spinner throws NoSuchFieldError, mSpinner stays null, so
            // onPrepareOptionsMenu skips all spinner set-up.
            try {
                spinnerItem = menu.findItem(R.id.menu_spinner);
            } catch (NoSuchFieldError error){
                error.printStackTrace();
                return;
            }
            mSpinner = (Spinner) MenuItemCompat.getActionView(spinnerItem);

            ViewUtils.setSpinnerColor(mSpinner, getResources());

            // The adapter shows the same list whose indexes mSelectedPosition refers to.
            NewsSourceAdapter newsSourceAdapter = new NewsSourceAdapter(mSpinnerItems);
            mSpinner.setAdapter(newsSourceAdapter);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (mSpinner != null) {
            // Reapplies the saved position each time the menu is prepared; if this leads to an
            // onItemSelected call for the item already shown, navigateTo returns early because its
            // title equals mTag.
            mSpinner.setSelection(mSelectedPosition, true);

            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SpinnerItem spinnerItem =
                            (SpinnerItem) parent.getItemAtPosition(position);

                    navigateTo(spinnerItem);

                    // Stored after navigating so onSaveInstanceState and the next menu preparation
                    // use the new position.
                    mSelectedPosition = mSpinner.getSelectedItemPosition();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    public void navigateTo(SpinnerItem spinnerItem) {
        // The item's title becomes the fragment tag.
        navigateTo(spinnerItem.getFragmentClass(), spinnerItem.getTitle().toString(), spinnerItem.getArgs());
    }

    public void navigateTo(Class<?> fragmentClass, String tag, Bundle args) {
        // Do nothing if user has selected spinner item already selected
        if(tag.equals(mTag)) return;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // Lookup order: cache, then the child fragment manager (which holds fragments restored
        // after recreation), then a new instance added under the tag.
        Fragment fragment = mFragmentCache.get(tag);
        if (fragment == null) {
            fragment = getChildFragmentManager().findFragmentByTag(tag);
            if (fragment != null) mFragmentCache.put(tag, fragment);
        }

        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(), fragmentClass.getName(), args);
            mFragmentCache.put(tag, fragment);
            ft.add(R.id.child_content_frame, fragment, tag);
        } else {
            // A reused fragment was detached on an earlier switch, so attaching it rebuilds its
            // view while keeping the same instance.
            ft.attach(fragment);
        }

        // Detaching rather than removing keeps the old child in the manager so a later attach can
        // bring it back.
        if (mFragment != null) ft.detach(mFragment);
        // commit is asynchronous, so the child may not yet be attached when trackScreen and
        // onSpinnerItemSelected run just after.
        ft.commit();
        mFragment = fragment;
        mTag = tag;

        trackScreen();

        onSpinnerItemSelected(mFragment, mTag);
    }

    public Fragment getCurrentFragment() {
        return mFragment;
    }

    public String getCurrentTag() {
        return mTag;
    }

    /**
     * Reads the live spinner rather than mSelectedPosition; returns 0 when there is no spinner, as
     * with a single item or before the menu is created.
     */
    public int getSelectedSpinnerPosition() {
        if(mSpinner != null)
            return mSpinner.getSelectedItemPosition();
        else
            return 0;
    }

    public void startTracking() {
        mTracking = true;
        trackScreen();
    }

    public void stopTracking() {
        mTracking = false;
    }

    /**
     * Reports the class of the shown child, so nothing is sent before the first navigateTo or
     * while tracking is off.
     */
    public final void trackScreen() {
        if (mTracking && mFragment != null) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), mFragment.getClass());
        }
    }

}
