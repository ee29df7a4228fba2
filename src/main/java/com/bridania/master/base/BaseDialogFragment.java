/*
 * A dialog fragment base that forwards each lifecycle callback to a BaseFragmentImpl helper,
 * always after the framework's own super call. It also exposes the helper's click-registration,
 * title and activity-cast utilities. The helper is built in the constructor, so it exists before
 * any callback arrives. It reports automatic screen tracking as off, and PagerActivity reads that
 * answer when deciding whether to log a page view. The helper's own tracking flag is never set
 * here, so it keeps its default.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    public BaseFragmentImpl impl;

    public BaseDialogFragment(){
        impl = new BaseFragmentImpl(this);
    }

    public <T> T castActivity(Class<T> activityClass) {
        return impl.castActivity(activityClass);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        impl.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        impl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        impl.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        impl.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        impl.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        impl.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        impl.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        impl.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        impl.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        impl.onSavedInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        impl.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        impl.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        impl.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each id is looked up inside the fragment's root view from getView(), so call this only once
     * the view exists, for example from onViewCreated. The fragment itself becomes the listener,
     * so clicks arrive in onClick.
     */
    public void registerForClickListener(int... ids){
        impl.registerForClickListener(this, ids);
    }

    public void setTitle(CharSequence title){
        impl.setTitle(title);
    }

    /**
     * Views are wired directly, so these may come from any layout; a null entry is skipped by the
     * helper rather than failing the call.
     */
    public void registerForClickListener(View... views){
        impl.registerForClickListener(this, views);
    }

    /**
     * Returns false, so PagerActivity.trackPageView never logs a screen view for a page of this
     * type.
     */
    public boolean isAutomaticTrackingEnabled(){
        return false;
    }

    /**
     * Empty by default; subclasses override it to react to views registered through
     * registerForClickListener.
     */
    @Override
    public void onClick(View view) {

    }
}
