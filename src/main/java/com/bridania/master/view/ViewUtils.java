package com.bridania.master.view;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.widget.Spinner;

import com.bridania.master.R;

/**
 * Helpers for hiding views marked as removed and for tinting spinners.
 */
public class ViewUtils {

    /**
     * Hides the view if its tag equals R.string.view_removed.
     * @param view
     * @return whether the view was hidden
     */
    public static boolean hideViewIfMarkedRemoved(View view) {

        if(shouldHideView(view)) {
            view.setVisibility(View.GONE);
            return true;
        }

        return false;

    }

    /**
     * Returns true only when the view's tag is a String equal to the view_removed resource string.
     * A null tag or a non-String tag keeps the view shown.
     */
    public static boolean shouldHideView(View view) {

        boolean shouldHideView = false;
        String tag = null;

        try {
            tag = (String) view.getTag();
        } catch (ClassCastException e) {
            // show the view
        }

        if (tag != null && tag.equals(view.getContext().getString(R.string.view_removed))) {
            // hide
            shouldHideView = true;
        }
        return shouldHideView;
    }

    public static void setSpinnerColor(Spinner spinner, Resources res){
        // setBackgroundTintList requires API 21 or higher.
        ColorStateList colorStateList = res.getColorStateList(R.color.spinner_arrow);
        spinner.setBackgroundTintList(colorStateList);
    }

}
