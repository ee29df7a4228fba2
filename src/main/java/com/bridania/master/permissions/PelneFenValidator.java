/*
 * Turns TextWatcher into a single validate hook that receives the watched view's full current
 * text. onTextChanged and afterTextChanged both call validate, so each edit is validated twice;
 * beforeTextChanged does nothing. All three watcher methods are final, so a subclass can only
 * supply validate.
 */
package com.bridania.master.permissions;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public abstract class PelneFenValidator implements TextWatcher {
    public final TextView textView;

    public PelneFenValidator(final TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // Reads the view's own text rather than the Editable passed in, so validate always sees
        // the whole field content.
        final String text = textView.getText().toString();
        validate(textView, text);
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        final String text = textView.getText().toString();
        validate(textView, text);
    }

    public abstract void validate(final TextView textView, final String text);
}
