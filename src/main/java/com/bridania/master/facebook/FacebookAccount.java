/*
 * Holds the basic details of a Facebook account and can be passed between components as a
 * Parcelable. The five string fields are written and read back in one fixed order by writeToParcel
 * and the Parcel constructor.
 */
package com.bridania.master.facebook;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookAccount implements Parcelable {

    /**
     * Key names for fields of a Graph response.
     */
    public static final String KEY_COVER = "cover";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";

    public String name;
    public String firstname;
    public String lastname;
    public String id;
    public String email;

    public FacebookAccount() {

    }

    /**
     * Builds a picture URL on the Graph host from id and size. For id 42 at 100 by 100 the path is
     * 42/picture with width=100 and height=100. A null id is appended as the text "null".
     */
    public String getProfileImageUrl(int width, int height) {
        return new StringBuilder("https://graph.facebook.com/")
                .append(id)
                .append("/picture?width=").append(width)
                .append("&height=").append(height)
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<FacebookAccount> CREATOR = new Creator() {
        @Override
        public FacebookAccount createFromParcel(Parcel source) {
            return new FacebookAccount(source);
        }

        @Override
        public FacebookAccount[] newArray(int size) {
            return new FacebookAccount[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, or the
        // fields come back shifted.
        dest.writeString(name);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(id);
        dest.writeString(email);
    }

    public FacebookAccount(Parcel in) {
        name = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        id = in.readString();
        email = in.readString();
    }
}
