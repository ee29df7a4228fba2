/*
 * Base type for the app's database records, identified by a numeric id together with a ModelType.
 * Subclasses supply both, and equals and hashCode are built on them. As a result, records of
 * different types with the same id stay distinct.
 */
package com.bridania.master.modelcore;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Model {
    private static final String TAG = "Model";

    /**
     * Parceled as its ordinal, so the order of the constants is part of the parceled form.
     * Inserting or reordering entries changes which type a given int maps back to.
     */
    public enum ModelType implements Parcelable {
        ARTIST,
        ATTENDEE,
        CATEGORIES,
        COLOR_OVERLAYS,
        DISCOVER_IMAGE,
        EVENT,
        EVENT_ARTIST,
        EVENT_TYPE,
        EVENT_REVIEW,
        FAQ,
        FAQ_CATEGORY,
        FEATURED_ARTIST,
        FEATURED_EVENT,
        FEATURED_MAP_PIN,
        FEED,
        FILTERS,
        FOOD_TYPE,
        IMAGE_OVERLAYS,
        LEADER_BOARD,
        MAP_PIN_CATEGORY,
        MAP_PIN_ITEM,
        MAP_PIN_SUB_TYPE,
        MAP_PIN_ITEM_TYPE,
        MAP_PIN_TYPE,
        MENU_ITEM,
        NEWS,
        PARKING,
        PARKING_TYPE,
        PARTNERS,
        POI,
        RADIO_HISTORY,
        SAVED,
        SCHEDULE_DAY,
        SPONSORS,
        STAGE,
        STAGE_ADDRESS,
        SUB_TYPE,
        TICKETS,
        TIMELINE_LOCATION,
        TIMELINE_FB_FRIEND,
        TIMELINE_POST,
        PUSH_TAG,
        VENDOR_FOOD_TYPE,
        VENDOR_REVIEW,
        MAP_PIN_ADDRESS,
        WEATHERS,
        EVENT_ALERT,
        FACEBOOK_FRIEND_LOCATION,
        FACEBOOK_LOCATION,
        FACEBOOK_SCHEDULE,
        FACEBOOK_GENERAL,
        LOCATION_SHARE,
        APPLICATION_CONFIGURATION,
        MAP_CONFIGURATION,
        GEOFENCE,
        PRO_PIN_NODE,
        SAVED_PIN,
        MAP;

        public static final Parcelable.Creator<ModelType> CREATOR =
                new Parcelable.Creator<ModelType>() {
                    @Override
                    public ModelType createFromParcel(Parcel in) {
                        // Indexes values() with the stored ordinal, so an int outside the constant
                        // range throws ArrayIndexOutOfBoundsException.
                        return ModelType.values()[in.readInt()];
                    }
                    @Override
                    public ModelType[] newArray(int size) {
                        return new ModelType[size];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(ordinal());
        }
    }


    public abstract ModelType getModelType();

    public abstract long getId();

    @Override
    public boolean equals(Object o) {

        if ( ! (o instanceof Model) ) {
            return false;
        }

        Model model = (Model) o;

        // Both id and type must match, so a model of another type with the same id is unequal.
        boolean ret = model.getId() == getId()
                && model.getModelType() == getModelType();

        return ret;
    }

    @Override
    public int hashCode() {
        // Casts the long id to its low 32 bits, so id 4294967297 hashes to 1, the same as id 1.
        // Equal models still always share a hash.
        return (int)getId();
    }

}
