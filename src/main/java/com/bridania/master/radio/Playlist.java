/*
 * Parcelable playlist holding identifying strings and an ordered list of tracks, so it can be
 * passed between Android components.
 */
package com.bridania.master.radio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Defines the structure of a playlist, including playlist identifying data
 * and a List of Track objects defining the content of the playlist.
 *
 */
public class Playlist implements Parcelable {
    public String id, name, description, image;
    public ArrayList<Track> trackList;

    public Playlist() {
        trackList = new ArrayList<Track>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this exact order and read back in the same order by the private
        // constructor; changing one side without the other scrambles the fields.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeTypedList(trackList);
    }

    private Playlist(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        image = in.readString();
        // A fresh list is created before reading, and each element is rebuilt through
        // Track.CREATOR.
        in.readTypedList(trackList=new ArrayList<Track>(), Track.CREATOR);
    }

    public static final Parcelable.Creator<Playlist> CREATOR
            = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };}
