/*
 * Builds a spinner for a single-choice item whose first entry is the placeholder. It records the
 * chosen string and, for required items, treats position 0 as no answer. getView must run first,
 * because it assigns spinner, which setResponse, showError and isValid use. Only the selection
 * listener updates response, so response holds the last chosen text, and that can be the
 * placeholder itself.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.bridania.master.R;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.models.items.SingleSelection;

import app.broadcast.TextHelper;

import java.util.List;

public class SingleSelectionView implements FormView {
    public Context context;
    public AppCompatSpinner spinner;
    public FormItem item;
    /**
     * Null until the selection listener first fires.
     */
    public String response;

    public SingleSelectionView(Context context, FormItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public FormItem getFormItem() {
        return item;
    }

    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.form_single_selection_layout, null);
        TextView label = view.findViewById(R.id.label);
        spinner = view.findViewById(R.id.spinner);
        // The cast throws unless the item is a SingleSelection. The width, required flag and id
        // are still read through this.item.
        SingleSelection item = (SingleSelection) this.item;
        // A positive width becomes a layout weight in the same way as in EditLineTextView.
        if (this.item.getWidth() > 0) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = 0;
            params.weight = this.item.getWidth();
            view.setLayoutParams(params);
        }
        String labelText = item.getLabelText();
        if (this.item.isRequired()) {
            labelText = TextHelper.concatStrings(labelText, "*");
        }
        label.setText(labelText);
        List<String> options = item.getOptions();
        // This inserts into the item's own options list, not a copy, so index 0 of the adapter is
        // the placeholder. Each getView call adds one more entry to that list.
        options.add(0, item.getPlaceholder());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(),
                android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen string, including when the placeholder is chosen, and clears
                // the error indicator on the shown row.
                response = (String) parent.getItemAtPosition(position);
                ((TextView) spinner.getSelectedView()).setError(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Marks the shown row red when the spinner reports that nothing is selected.
                showError();
            }
        });
        view.setTag(this.item.getItemId());
        return view;
    }

    /**
     * Position 0 is the placeholder, so a required item needs index 1 or higher. For example,
     * options [A, B] become [placeholder, A, B], and only A or B passes.
     */
    public boolean isValid(int position) {
        if (!item.isRequired()) {
            return true;
        }
        return position != 0;
    }

    @Override
    public void setResponse(String response) {
        // Finds the first entry that equals response. If none matches, itemIndex stays 0 and the
        // placeholder is selected.
        int spinnerCount = spinner.getCount();
        int itemIndex = 0;
        for (int i = 0; i < spinnerCount; i++) {
            if (spinner.getItemAtPosition(i).equals(response)) {
                itemIndex = i;
                break;
            }
        }
        spinner.setSelection(itemIndex);
    }

    @Override
    public void showError() {
        // Shows the error by turning the text of the shown row red. A later selection does not
        // reset this color.
        TextView selectedView = (TextView) spinner.getSelectedView();
        selectedView.setTextColor(Color.RED);
    }

    @Override
    public boolean isValid() {
        // Checks the spinner position, not the stored response string.
        return isValid(spinner.getSelectedItemPosition());
    }
}
