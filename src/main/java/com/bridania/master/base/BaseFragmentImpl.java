/*
 * Serves one fragment and supplies the shared utilities its base classes delegate to: casting the
 * host activity with a readable error, setting the activity title, and wiring click listeners. For
 * click wiring, ids are resolved with findViewById in a container, and each resulting view then
 * gets setOnClickListener. Each FragmentLifecycle method here has an empty body, so forwarded
 * callbacks do nothing unless a subclass overrides them. The tracking flag is set by the base
 * fragments and has no effect inside this class.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragmentImpl implements FragmentLifecycle {

    public Fragment fragment;
    /**
     * Starts true; BaseFragment and BaseListFragment overwrite it in their onCreate.
     */
    public boolean automaticTrackingEnabled = true;

    public BaseFragmentImpl(Fragment fragment){
        this.fragment = fragment;
    }

    public final Activity getActivity() {
        return fragment.getActivity();
    }

    /**
     * Class.cast passes a null activity through as null. A host of the wrong type rethrows with
     * both names, for example "MainActivity must implement com.example.Listener".
     */
    public <T> T castActivity(Class<T> activityClass) {
        try {
            return activityClass.cast(getActivity());
        } catch (ClassCastException classCast) {
            throw new ClassCastException(
                    getActivity().getClass().getSimpleName()
                            + " must implement " + activityClass.getName()
            );
        }
    }

    public boolean isAutomaticTrackingEnabled(){
        return automaticTrackingEnabled;
    }

    public void registerForClickListener(View.OnClickListener listener, int ... ids){
        // Uses the fragment's root view as the container. Before the view exists that root is
        // null, so each lookup fails inside the container overload's catch and no listener is set.
        registerForClickListener(listener, fragment.getView(), ids);
    }

    public void setAutomaticTrackingEnabled(boolean automaticTrackingEnabled) {
        this.automaticTrackingEnabled = automaticTrackingEnabled;
    }

    public void setTitle(CharSequence title){
        getActivity().setTitle(title);
    }

    public void registerForClickListener(View.OnClickListener listener, View... views){
        if (views != null){
            // Each view is handled alone: a null entry throws inside the try, is printed and
            // skipped, and the remaining views still get the listener.
            for (View view: views){
                try {
                    view.setOnClickListener(listener);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void registerForClickListener(View.OnClickListener listener, View container, int... ids){
        if (ids != null){
            // The array keeps one slot per id in the same order. For example, ids {a, b} where b
            // is not found gives {viewA, null}, and only viewA gets the listener.
            View[] views = new View[ids.length];
            for(int i = 0; i < ids.length; i++){
                try {
                    views[i] = container.findViewById(ids[i]);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            registerForClickListener(listener, views);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onAttach(Activity activity) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSavedInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }
}
