/*
 * A read-only contract for a form item's id, name, type, width and required flag.
 */
package com.bridania.master.form.models.items;

import com.bridania.master.form.FormItemType;

public interface FormItem {
    String getItemId();
    String getName();
    FormItemType getType();
    int getWidth();
    boolean isRequired();
}
