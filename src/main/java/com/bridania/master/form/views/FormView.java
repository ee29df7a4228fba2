package com.bridania.master.form.views;

import android.view.View;

import com.bridania.master.form.models.items.FormItem;

/**
 * Contract for one rendered form item. getView creates the widgets, so call it before the
 * response, validation or error methods.
 */
public interface FormView {

    FormItem getFormItem();

    String getResponse();

    View getView();

    boolean isValid();

    void setResponse(String response);

    void showError();
}
