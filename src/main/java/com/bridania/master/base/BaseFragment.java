/*
 * A fragment base that forwards each lifecycle callback to a BaseFragmentImpl helper after super
 * runs. At attach time it records whether its host is OnboardingActivity. During onCreate it
 * copies its automatic-tracking answer into the helper. The registerForClickListener variants pass
 * views or ids to the helper, with either this fragment or a given listener as the target.
 * Subclasses customise behaviour by overriding onClick and isAutomaticTrackingEnabled.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bridania.master.onboarding.OnboardingActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{

    /**
     * Shared key that subclasses and callers can use for a fragment's single argument.
     */
    public static final String ARG_DEFAULT = "default_arg";

    /**
     * Created in the constructor, so it is never null once the object exists.
     */
    private BaseFragmentImpl mImpl;

    /**
     * Null until onAttach runs, so before then getOnboardingMode returns null and isInOnboarding
     * returns false.
     */
    private FragmentOnboardingMode mOnboardingMode;

    public enum FragmentOnboardingMode {
        IN_APP,
        ONBOARDING
    }

    public BaseFragment(){
        mImpl = new BaseFragmentImpl(this);
    }

    public <T> T castActivity(Class<T> activityClass) {
        return mImpl.castActivity(activityClass);
    }

    public FragmentOnboardingMode getOnboardingMode() {
        return mOnboardingMode;
    }

    public boolean isInOnboarding() {
        return (getOnboardingMode() == FragmentOnboardingMode.ONBOARDING);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImpl.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mImpl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mImpl.onAttach(activity);

        // Recomputed on every attach, so a fragment re-attached to a different activity picks up
        // the new mode.
        if (activity instanceof OnboardingActivity) {
            mOnboardingMode = FragmentOnboardingMode.ONBOARDING;
        } else {
            mOnboardingMode = FragmentOnboardingMode.IN_APP;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImpl.onCreate(savedInstanceState);

        // Copies the overridable answer into the helper once per creation; without this the helper
        // would keep its default of true even when a subclass returns false.
        mImpl.setAutomaticTrackingEnabled(isAutomaticTrackingEnabled());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImpl.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mImpl.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mImpl.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        mImpl.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImpl.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mImpl.onSavedInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mImpl.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mImpl.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImpl.onViewCreated(view, savedInstanceState);
    }

    /**
     * Ids are resolved against getView(), which is null before onCreateView, so register from
     * onViewCreated or later.
     */
    public void registerForClickListener(int... ids){
        mImpl.registerForClickListener(this, ids);
    }

    public void setTitle(CharSequence title){
        mImpl.setTitle(title);
    }

    public void registerForClickListener(View... views){
        mImpl.registerForClickListener(this, views);
    }

    public void registerForClickListener(View.OnClickListener listener, int... ids){
        mImpl.registerForClickListener(listener, ids);
    }

    public void registerForClickListener(View.OnClickListener listener, View... views){
        mImpl.registerForClickListener(listener, views);
    }

    /**
     * Resolves the ids inside the given container instead of the fragment's root. This allows
     * wiring a layout that is not the fragment's main view.
     */
    public void registerForClickListener(View.OnClickListener listener, View view, int... ids){
        mImpl.registerForClickListener(listener, view, ids);
    }

    /**
     * Default true, so PagerActivity tracks pages of this type unless a subclass overrides it.
     */
    public boolean isAutomaticTrackingEnabled(){
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}
