/*
 * A list fragment base that inflates its own list_content layout and renames three of that
 * layout's views. The new ids are read by reflection from the platform's internal id class.
 * Lifecycle callbacks and the click, title and cast helpers are forwarded to BaseFragmentImpl the
 * same way as in BaseFragment. onCreate copies the automatic-tracking answer into the helper.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import com.bridania.master.R;

import java.lang.reflect.Field;

public abstract class BaseListFragment extends ListFragment implements View.OnClickListener {

    public BaseFragmentImpl impl;

    public BaseListFragment(){
        impl = new BaseFragmentImpl(this);
    }

    // Gives the view the id of the matching internal Android list view id
    public final void setInternalViewId(View root, int viewId, String internalIdName){
        // Looks up the class by name and reads the field named by internalIdName, then sets that
        // value as the id of the view found under root with viewId. Any failure is swallowed,
        // leaving the view with its layout id; this includes a missing class or field, or a
        // missing view that makes setId throw.
        try {
            Class listClazz = Class.forName("com.android.internal.R$id");
            Field internalId = listClazz.getField(internalIdName);

            internalId.setAccessible(true);

            // The field is static, so getInt takes null in place of an instance.
            int fieldValue = internalId.getInt(null);
            View view = root.findViewById(viewId);
            view.setId(fieldValue);

        }catch(Exception e){}
    }

    public <T> T castActivity(Class<T> activityClass){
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
        // Without this step the helper would keep its default of true regardless of what a
        // subclass returns.
        impl.setAutomaticTrackingEnabled(isAutomaticTrackingEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.list_content, container, false);
        // Once a rename succeeds, the view can no longer be found by its layout id, for example
        // R.id.listContainer. It is found only by the internal id.
        setInternalViewId(view, android.R.id.empty, "internalEmpty");
        setInternalViewId(view, R.id.progressContainer, "progressContainer");
        setInternalViewId(view, R.id.listContainer, "listContainer");

        return view;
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

    public void registerForClickListener(int... ids){
        impl.registerForClickListener(this, ids);
    }

    public void setTitle(CharSequence title){
        impl.setTitle(title);
    }

    public void registerForClickListener(View... views){
        impl.registerForClickListener(this, views);
    }

    /**
     * The ids are resolved against getView(), so this needs the created view, just as the
     * listener-less overload does.
     */
    public void registerForClickListener(View.OnClickListener listener, int... ids){
        impl.registerForClickListener(listener, ids);
    }

    public void registerForClickListener(View.OnClickListener listener, View... views){
        impl.registerForClickListener(listener, views);
    }

    public void registerForClickListener(View.OnClickListener listener, View view, int... ids){
        impl.registerForClickListener(listener, view, ids);
    }

    /**
     * Default true; copied into the helper in onCreate and read by PagerActivity when this
     * fragment is a page.
     */
    public boolean isAutomaticTrackingEnabled(){
        return true;
    }

    @Override
    public void onClick(View view) {

    }
}
