package com.bridania.master.map.filter.models;

/**
 * One row of the map filters: a pin category, pin type, saved pin, friend or parking status,
 * with whether its pins are shown. Entity type 0 is POI, 1 stage, 2 saved pins, 3 friend and
 * 4 parking.
 */
public class MapPinCategoryFilter {

    private long mId;
    private String mName;
    private int mEntityType;
    private String mImageUrl;
    private String mColor;
    /**
     * Stays false until setEnabled is called.
     */
    private boolean mEnabled;
    /**
     * Defaults to false, so a row opens a sublist only once this is set.
     */
    private boolean mHasTypes;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getEntityType() {
        return mEntityType;
    }

    public void setEntityType(int entityType) {
        mEntityType = entityType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * The filter maps hand in a Boolean; an id they don't hold counts as shown.
     */
    public void setEnabled(Boolean enabled) {
        // The null test must come first; unboxing a null Boolean would throw. For example, null
        // gives true and false gives false.
        mEnabled = enabled == null || enabled;
    }

    public boolean hasTypes() {
        return mHasTypes;
    }

    public void setHasTypes(boolean hasTypes) {
        mHasTypes = hasTypes;
    }
}
