package com.bridania.master.form;

import android.content.Context;
import android.util.AttributeSet;

import com.bridania.master.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Text field of a form that marks an invalid answer with an error image at its end.
 */
public class NativeFormTextInputEditText extends TextInputEditText {

    public NativeFormTextInputEditText(Context context) {
        super(context);
    }

    public NativeFormTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeFormTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showErrorImage() {
        // Relative drawables put the image at the end, so in right-to-left layouts it appears on
        // the left.
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.form_error_image, 0);
    }

    public void hideErrorImage() {
        // This clears all four compound drawables, not only the error image.
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }
}
