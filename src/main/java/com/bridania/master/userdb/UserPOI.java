/*
 * Declares what a user's point of interest exposes: tried, menu and review state with a dirty
 * flag, per-pin checks by id, and operations to toggle, clear and remove.
 */
package com.bridania.master.userdb;

public interface UserPOI {

    long getId();
    boolean isTried();
    boolean isDirty();
    boolean isUserMenu();

    boolean isMapPinDirty(long poiId);
    boolean isMapPinMenu(long poiId);
    boolean isMapPinTried(long poiId);

    boolean isReviewed();
    String getReviewText();
    int getReviewRating();
    long getTriedTime();
    void toggleTried();
    void toggleUserMenu();
    void setReview(String text, String rating);
    void clearDirty();
    void remove();
}
