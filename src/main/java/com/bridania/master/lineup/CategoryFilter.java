/*
 * Holds one category filter's id, name and sort order and makes it Parcelable, so lists of these
 * can travel in a Bundle; FilterDialogFragment reads such a list under CATEGORY_FILTERS.
 */
package com.bridania.master.lineup;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryFilter implements Parcelable {

    public long id;
    public String name;
    public int sortOrder;

    public CategoryFilter() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (long, string, int) must match the read order in the private
        // constructor, or the fields come back mixed up; writeString accepts a null name.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.sortOrder);
    }

    private CategoryFilter(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.sortOrder = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, for example from
     * getParcelableArrayList.
     */
    public static final Parcelable.Creator<CategoryFilter> CREATOR = new Parcelable.Creator<CategoryFilter>() {
        @Override
        public CategoryFilter createFromParcel(Parcel source) {
            return new CategoryFilter(source);
        }

        @Override
        public CategoryFilter[] newArray(int size) {
            return new CategoryFilter[size];
        }
    };
}
