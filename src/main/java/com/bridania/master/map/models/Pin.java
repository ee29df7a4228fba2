package com.bridania.master.map.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One marker of the map: a POI (type 0), stage (1), saved pin (2), friend (3) or parking (4).
 * The cluster managers place it by its position.
 */
public class Pin implements ClusterItem {

    /**
     * Id of the record behind the pin. Its table depends on mType.
     */
    private long mEntityId;
    private String mName;
    private String mDescription;
    private double mLatitude;
    private double mLongitude;
    private String mIconUrl;
    /**
     * Read through canGroup(), separate from the ClusterItem methods above.
     */
    private boolean mCanGroup;
    private String mColor;
    private String mMapPinCategoryName;
    private long mMapPinCategoryId;
    /**
     * Uses the same numbering as MapPinCategoryFilter entity types, 0 to 4.
     */
    private int mType;

    @Override
    public LatLng getPosition() {
        // Built fresh from the fields on each call, so a later setter change shows the next time
        // the position is read.
        return new LatLng(mLatitude, mLongitude);
    }

    @Override
    public String getTitle() {
        // Title and snippet are what the clustering library offers for the marker's info window.
        return mName;
    }

    @Override
    public String getSnippet() {
        return mDescription;
    }

    public boolean canGroup() {
        return mCanGroup;
    }

    public void setCanGroup(boolean canGroup) {
        mCanGroup = canGroup;
    }

    public long getEntityId() {
        return mEntityId;
    }

    public void setEntityId(long entityId) {
        mEntityId = entityId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public String getMapPinCategoryName() {
        return mMapPinCategoryName;
    }

    public void setMapPinCategoryName(String mapPinCategoryName) {
        mMapPinCategoryName = mapPinCategoryName;
    }

    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    public void setMapPinCategoryId(long mapPinCategoryId) {
        mMapPinCategoryId = mapPinCategoryId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
