/*
 * Read-only contract for a profile entry: an id, a type string, a name, descriptive text and a set
 * of link and address strings.
 */
package com.bridania.master.profile;

public interface ProfileModel {

    /**
     * Constant type strings declared next to getType(); POI_2 holds the value poi.
     */
    String EVENT = "event";
    String PERFORMER = "performer";
    String PARKING = "parking";
    String STAGE = "stage";
    String POI_2 = "poi";

    long getId();

    String getType();

    String getName();

    String getAbout();

    String getWebsite();

    String getFacebook();

    String getTwitter();

    String getInstagram();

    String getSoundcloud();

    String getSpotify();

    String getVideo();

    String getAddress();
}
