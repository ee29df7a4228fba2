package com.bridania.master.adapter;

import android.widget.BaseAdapter;

/**
 * A Base adapter with life cycle methods. Used so that all fragments can have the following:
 * <p>
 * onPause {
 * ...
 * mAdapter.onPause();
 * ...
 * }
 * onResume {
 * ...
 * mAdapter.onResume();
 * ...
 * }
 */
public abstract class LifeCycleAdapter extends BaseAdapter {
    public void onPause() {
        // override me!
    }

    public void onResume() {
        // override me!
    }

    /**
     * Inner, non-static class, so instances need an enclosing LifeCycleAdapter.
     */
    public abstract class LifeCycleExpandableAdapter extends BaseAdapter {
        public void onPause() {
            // override me!
        }

        public void onResume() {
            // override me!
        }

    }

}
