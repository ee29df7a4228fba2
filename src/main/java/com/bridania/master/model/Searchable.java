/*
 * Declares the accessors a searchable item must provide.
 */
package com.bridania.master.model;

public interface Searchable {

    long getId();
    String getName();
    long getMapPinCategoryId();
    String getDescription();
    String getListViewImageUrl();
}
