/*
 * Adds a checkbox to each drop-down row of an action bar spinner, reusing the base adapter's
 * binding with a layout that contains a checkbox. Each bind syncs the checkbox to isChecked and
 * reports user changes, with the row position, through the optional OnItemCheckedListener.
 */
package com.bridania.master.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bridania.master.R;

public abstract class ActionBarCheckedSpinnerAdapter extends ActionBarSpinnerAdapter {
    public OnItemCheckedListener checkedListener;

    @Override
    public int getLayoutResource() {
        return R.layout.spinner_checked_dropdown_item;
    }

    @Override
    public View getDropDownView(final int position, View inView, ViewGroup parent) {
        // Captured before super replaces a null inView, so the row click handler is attached once
        // per newly inflated view; recycled views keep the handler they already have.
        final boolean firstInflate = inView == null;
        View view = super.getDropDownView(position, inView, parent);

        if (firstInflate) {
            // This allows the checkbox to toggle when the entire row is clicked instead of only the checkbox
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the checkbox up from the clicked row itself, so the handler stays
                    // correct when the view is recycled for another position.
                    CheckBox checkBox = v.findViewById(R.id.checkBox);
                    checkBox.toggle();
                }
            });
        }

        CheckBox checkBox = view.findViewById(R.id.checkBox);
        // The listener is removed before the state is set; otherwise, changing a recycled row's
        // checkbox would report a change for the new position that the user never made.
        checkBox.setOnCheckedChangeListener(null);
        boolean checked = isChecked(checkBox, position);
        if (checked != checkBox.isChecked()) {
            checkBox.setChecked(checked);
        }
        // A fresh listener is attached on every bind so that it captures the row's current
        // position.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedListener != null) {
                    checkedListener.onChecked(position, isChecked);
                }
            }
        });

        return view;
    }

    /**
     * By default this keeps whatever state the checkbox already shows. Subclasses override it to
     * supply the state for the position, which matters when views are recycled.
     */
    public boolean isChecked(CheckBox checkBox, int position) {
        return checkBox.isChecked();
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        checkedListener = listener;
    }

    public interface OnItemCheckedListener {
        void onChecked(int position, boolean checked);
    }
}
