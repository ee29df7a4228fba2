/*
 * Lists the fragment callbacks that BaseFragmentImpl implements and the base fragments forward to
 * it after super. The state-saving method is onSavedInstanceState, and the bases call it from
 * Fragment.onSaveInstanceState.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface FragmentLifecycle {

    public void onActivityCreated(Bundle savedInstanceState);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onAttach(Activity activity);

    public void onCreate(Bundle savedInstanceState);

    public void onDestroy();

    public void onDestroyView();

    public void onDetach();

    public void onPause();

    public void onResume();

    public void onSavedInstanceState(Bundle outState);

    public void onStart();

    public void onStop();

    public void onViewCreated(View view, Bundle savedInstanceState);
}
