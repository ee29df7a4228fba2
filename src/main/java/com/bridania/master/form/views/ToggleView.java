/*
 * Builds a switch row for a toggle item and reports its state as the text "true" or "false". A
 * toggle is never invalid, so showError does nothing and isValid always returns true. getView must
 * run before getResponse or setResponse, because getView assigns toggle.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.models.items.Toggle;
import com.bridania.master.view.FestToggle;

public class ToggleView implements FormView {
    public Context context;
    public FestToggle toggle;
    public FormItem item;

    public ToggleView(Context context, FormItem item) {
        this.context = context;
        this.item = item;
    }

    public FormItem getFormItem() {
        return item;
    }

    public String getResponse() {
        return String.valueOf(toggle.isChecked());
    }

    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.form_toggle_layout, null);
        TextView textView = view.findViewById(R.id.toggle_text);
        toggle = view.findViewById(R.id.toggle);
        Toggle toggleItem = (Toggle) item;
        textView.setText(toggleItem.getText());
        // Each getView starts the switch at the item's default. A setResponse call made afterwards
        // overrides that default.
        toggle.setChecked(toggleItem.isDefaultValue());
        view.setTag(item.getItemId());
        return view;
    }

    public void setResponse(String response) {
        // Boolean.valueOf is true only for "true" in any letter case, so null, empty or any other
        // text turns the switch off.
        toggle.setChecked(Boolean.valueOf(response));
    }

    @Override
    public void showError() {

    }

    @Override
    public boolean isValid() {
        return true;
    }
}
