/*
 * Holds one track's metadata and stream locations and can be passed through a Parcel.
 * writeToParcel and the private constructor handle the fields in the same order, duration as a
 * long and the rest as strings, and CREATOR rebuilds instances from that stream. A new field must
 * be added at the same position in both, or every later field is read shifted.
 */
package com.bridania.master.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class Track implements Parcelable {

    public String id;
    public String title;
    public long duration;
    public String artist;
    public String album;
    public String thumbnail;
    public String albumArt;
    public String streamUrl;
    public String trackUri;

    /**
     * Leaves every string null and duration 0, for callers that fill the public fields directly.
     */
    public Track() {}

    private Track(Parcel in) {
        id = in.readString();
        title = in.readString();
        duration = in.readLong();
        artist = in.readString();
        // album is written and read right after artist.
        album = in.readString();
        thumbnail = in.readString();
        albumArt = in.readString();
        streamUrl = in.readString();
        trackUri = in.readString();
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {

        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeLong(duration);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(thumbnail);
        dest.writeString(albumArt);
        dest.writeString(streamUrl);
        dest.writeString(trackUri);
    }
}
