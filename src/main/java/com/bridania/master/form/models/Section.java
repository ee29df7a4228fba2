/*
 * Groups the form items of one section under an id and returns them in stored order.
 */
package com.bridania.master.form.models;

import com.bridania.master.form.models.items.FormItem;

import java.util.ArrayList;
import java.util.List;

public class Section {

    public String sectionId;
    /**
     * The setter takes an ArrayList and the getter returns the same object typed as List, so
     * callers can add through it and change this section.
     */
    public ArrayList<FormItem> formItemList;

    public List<FormItem> getFormItemList() {
        return formItemList;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setFormItemList(ArrayList<FormItem> formItemList) {
        this.formItemList = formItemList;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }
}
