/*
 * Base for action bar spinners. Subclasses supply the text for each position, and this class
 * inflates and binds the collapsed view and the drop-down rows, hiding the second drop-down line
 * when it has no text. The collapsed view uses either a two-line layout or the platform
 * single-line layout, chosen by twoLineEnabled at the moment a view is first inflated.
 */
package com.bridania.master.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.util.CustomTypeface;

public abstract class ActionBarSpinnerAdapter extends BaseAdapter {
    /**
     * Read only when a collapsed view is inflated, so it must be set before the spinner creates
     * its views; recycled views keep the layout they were made with.
     */
    public boolean twoLineEnabled;

    public abstract CharSequence getText(int position);

    public abstract CharSequence getDropDownText1(int position);

    public abstract CharSequence getDropDownText2(int position);

    /**
     * Second line of the collapsed view, used only when the inflated layout has a text2 view.
     */
    public CharSequence getText2(int position) {
        return null;
    }

    public float getTextSizeDp() {
        return 14;
    }

    public int getTextColor(Context context) {
        // Reads actionBarTextColor from the context theme and defaults to opaque white when it is
        // unset; the TypedArray is recycled before returning.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.actionBarTextColor});
        int textColor = a.getColor(0, 0xFFFFFFFF);
        a.recycle();
        return textColor;
    }

    public int getLayoutResource() {
        return R.layout.spinner_dropdown_item;
    }

    @Override
    public View getView(int position, View inView, ViewGroup parent) {
        Context context = parent.getContext();

        View view = inView;
        if (inView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Colour, size and typeface are applied only to the single-line platform layout, at
            // inflation; the two-line layout's appearance comes from its own resource.
            if (twoLineEnabled) {
                view = inflater.inflate(R.layout.spinner_item, parent, false);
            } else {
                view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                TextView text1 = view.findViewById(android.R.id.text1);
                text1.setTextColor(getTextColor(context));
                text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSizeDp());
                text1.setTypeface(CustomTypeface.ROBOTO_CONDENSED.obtain(context));
            }
        }

        TextView text1 = view.findViewById(android.R.id.text1);
        text1.setText(getText(position));

        // adjust spinner text view based on configuration orientation:
        int orientation = context.getResources().getConfiguration().orientation;
        // In landscape the title line is hidden, while text2 is still bound below.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            text1.setVisibility(View.GONE);
        }

        TextView text2 = view.findViewById(android.R.id.text2);
        // The platform single-line layout has no text2, so this lookup returns null for it.
        if (text2 != null) {
            text2.setText(getText2(position));
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View inView, ViewGroup parent) {
        View view = inView;
        if (inView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // getLayoutResource lets subclasses swap the row layout, which must contain the text1
            // and text2 ids.
            view = inflater.inflate(getLayoutResource(), parent, false);
        }

        TextView text1 = view.findViewById(R.id.text1);
        text1.setText(getDropDownText1(position));

        TextView text2 = view.findViewById(R.id.text2);
        CharSequence strText2 = getDropDownText2(position);
        // Visibility is set in both branches because a recycled row may have been hidden for an
        // earlier position.
        if (strText2 == null) {
            text2.setVisibility(View.GONE);
        } else {
            text2.setText(strText2);
            text2.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public void setTwoLineEnabled(boolean twoLineEnabled) {
        this.twoLineEnabled = twoLineEnabled;
    }
}
