/*
 * Holds one whole form as plain public fields with getters and setters: a header, ordered sections
 * of items, a submit button, terms entries, and flags for whether the form is required and whether
 * it can be submitted again. Getters return the stored references themselves, so a list taken from
 * here is the same object the form holds, and changes made through it show up in the form.
 */
package com.bridania.master.form.models;

import java.util.List;

public class Form {
    /**
     * An int that stays 0 until it is set.
     */
    public int appFormId;
    public boolean required;
    public boolean resubmittable;
    public String viewTitle;
    public Header header;
    public String resubmitButtonTitle;
    public SubmitButton submitButton;

    /**
     * Sections keep list order. The field stays null until it is set, because nothing in this
     * class creates a list.
     */
    public List<Section> sectionList;
    /**
     * Each entry becomes one TermsAndConditionsView. Like the section list, this is null until it
     * is set.
     */
    public List<TermsAndConditions> termsAndConditions;

    public int getAppFormId() {
        return appFormId;
    }

    public Header getHeader() {
        return header;
    }

    public String getResubmitButtonTitle() {
        return resubmitButtonTitle;
    }

    public List<Section> getSectionList() {
        return sectionList;
    }

    public SubmitButton getSubmitButton() {
        return submitButton;
    }

    public List<TermsAndConditions> getTermsAndConditions() {
        return termsAndConditions;
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isResubmittable() {
        return resubmittable;
    }

    public void setAppFormId(int appFormId) {
        this.appFormId = appFormId;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setResubmitButtonTitle(String resubmitButtonTitle) {
        this.resubmitButtonTitle = resubmitButtonTitle;
    }

    public void setResubmittable(boolean resubmittable) {
        this.resubmittable = resubmittable;
    }

    public void setSectionList(List<Section> sectionList) {
        this.sectionList = sectionList;
    }

    public void setSubmitButton(SubmitButton submitButton) {
        this.submitButton = submitButton;
    }

    public void setTermsAndConditions(List<TermsAndConditions> termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }
}
