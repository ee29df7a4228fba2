/*
 * Read-only review contract: rating, title, text, time and the ids of what it is tied to.
 */
package com.bridania.master.model;

public interface ReviewModel {

    long getEventId();
    long getId();
    long getMapPinId();
    long getMenuItemId();
    int getRating();
    long getReviewDateTime();
    String getReviewText();
    String getTitle();
    long getVendorId();
}
