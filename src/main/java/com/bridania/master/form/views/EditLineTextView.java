/*
 * Builds the Android view for a text item and reads, writes and checks the typed answer. getView
 * must run before getResponse, setResponse, isValid or showError, because getView is the call that
 * assigns input. Subclasses change the keyboard by overriding setInputType, which getView calls
 * before it applies lines and hint. They change checking by overriding isValid(String); both the
 * focus listener and isValid() go through that method.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.form.NativeFormTextInputEditText;
import com.bridania.master.form.models.items.EditLineText;
import com.bridania.master.form.models.items.FormItem;

import app.broadcast.TextHelper;

import java.util.regex.Pattern;

public class EditLineTextView implements FormView {
    public Context context;
    public EditLineText item;
    public NativeFormTextInputEditText input;

    public EditLineTextView(Context context, FormItem item) {
        this.context = context;
        // The cast throws ClassCastException unless the item is an EditLineText or a subclass such
        // as SingleLineNumeric.
        this.item = (EditLineText) item;
    }

    public FormItem getFormItem() {
        return item;
    }

    public String getResponse() {
        return input.getText().toString();
    }

    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its root layout attributes are dropped. The
        // width weight below is set in code instead.
        View view = inflater.inflate(R.layout.form_edittext_layout, null);
        // A positive width becomes a weight with a zero base width, so siblings in a horizontal
        // LinearLayout share the row in proportion. For example, widths 30 and 70 give 30% and
        // 70%, and two items with the default 100 get half each.
        if (item.getWidth() > 0) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = 0;
            params.weight = item.getWidth();
            view.setLayoutParams(params);
        }
        TextView label = view.findViewById(R.id.label);
        input = view.findViewById(R.id.input);
        // setInputType without a multi-line flag switches a TextView to single-line mode, so the
        // line count and setSingleLine(false) have to come after this call.
        setInputType();
        input.setLines(item.getLines());
        if (item.getLines() > 1) {
            input.setSingleLine(false);
        }
        String labelText = item.getLabelText();
        String hintText = item.getPlaceholder();
        if (item.isRequired()) {
            labelText = TextHelper.concatStrings(labelText, "*");
        }
        label.setText(labelText);
        input.setHint(hintText);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs when focus leaves the field, not on each keystroke. A passing
                // value clears an error image that was shown earlier.
                if (!hasFocus) {
                    if (!isValid()) {
                        showError();
                    } else {
                        input.hideErrorImage();
                    }
                }
            }
        });
        // Tags the view with the item id so it can be found later by that id.
        view.setTag(item.getItemId());
        return view;
    }

    /**
     * Only required items are checked. An empty answer fails, and a non-null regex must match the
     * whole answer: with [0-9]{4}, 1234 passes and 12345 fails. Optional items pass whatever is
     * entered, whatever the regex.
     */
    public boolean isValid(String response) {
        if (item.isRequired()) {
            if (response.isEmpty()) {
                return false;
            }
            String regex = item.getValidationRegex();
            if (regex != null) {
                return Pattern.compile(regex).matcher(response).matches();
            }
        }
        return true;
    }

    public void setInputType() {
        input.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    public void setResponse(String response) {
        input.setText(response);
    }

    public void showError() {
        input.showErrorImage();
    }

    /**
     * Reads the current text of the field, which exists only after getView.
     */
    public boolean isValid(){
        return isValid(getResponse());
    }
}
