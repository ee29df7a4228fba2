package com.bridania.master.form;

import android.content.Context;

import com.bridania.master.form.models.items.EditLineText;
import com.bridania.master.form.models.items.EditMultiLineText;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.models.items.SingleLineNumeric;
import com.bridania.master.form.models.items.SingleSelection;
import com.bridania.master.form.models.items.Toggle;
import com.bridania.master.form.views.EditLineTextView;
import com.bridania.master.form.views.FormView;
import com.bridania.master.form.views.SingleLineNumericView;
import com.bridania.master.form.views.SingleSelectionView;
import com.bridania.master.form.views.ToggleView;
import com.google.gson.annotations.SerializedName;

/**
 * The "Type" of every part of a form. Input types name the model class an item is read into and
 * the view that shows it; the other parts (header, submit button, terms) have neither.
 */
public enum FormItemType {
    /**
     * These three have no item class, so ITEM_DESERIALIZER reads them as null items and addSection
     * skips them.
     */
    @SerializedName("Header")
    HEADER(null),
    @SerializedName("SubmitButton")
    SUBMIT_BUTTON(null),
    @SerializedName("TermsAndConditions")
    TERMS_AND_CONDITIONS(null),
    /**
     * The SerializedName strings must equal the "Type" values in the form files. Renaming a
     * constant is harmless, but changing an annotation breaks matching files.
     */
    @SerializedName("EditLineText")
    EDIT_LINE_TEXT(EditLineText.class),
    @SerializedName("EditMultiLineText")
    EDIT_MULTI_LINE_TEXT(EditMultiLineText.class),
    @SerializedName("SingleLineNumeric")
    SINGLE_LINE_NUMERIC(SingleLineNumeric.class),
    @SerializedName("SingleSelection")
    SINGLE_SELECTION(SingleSelection.class),
    @SerializedName("Toggle")
    TOGGLE(Toggle.class);

    public final Class<? extends FormItem> itemClass;

    FormItemType(Class<? extends FormItem> itemClass) {
        this.itemClass = itemClass;
    }

    /**
     * The view for an input item of this type; null for the types that are not input items.
     */
    public FormView createView(Context context, FormItem item) {
        switch (this) {
            case EDIT_LINE_TEXT:
            case EDIT_MULTI_LINE_TEXT:
                // Multi-line text has its own model class but shares the single-line view class.
                return new EditLineTextView(context, item);
            case SINGLE_LINE_NUMERIC:
                return new SingleLineNumericView(context, item);
            case SINGLE_SELECTION:
                return new SingleSelectionView(context, item);
            case TOGGLE:
                return new ToggleView(context, item);
            default:
                return null;
        }
    }
}
