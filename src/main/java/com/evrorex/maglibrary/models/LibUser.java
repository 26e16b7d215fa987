/*
 * Nine string fields that Android can pass between components as a Parcelable. The fields are
 * public, so besides the getters any code can read or assign them directly.
 */
package com.evrorex.maglibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LibUser implements Parcelable {

    public String libId;
    public String libName;
    public String libraryType;
    public String logo1;
    public String logo3;
    public String logo_banner2;
    public String ageRate;
    public String discoverAvail;
    public String expiry;

    public String getLibId() {
        return libId;
    }

    public String getLibName() {
        return libName;
    }

    public String getLibraryType() {
        return libraryType;
    }

    public String getLogo1() {
        return logo1;
    }

    public String getLogo3() {
        return logo3;
    }

    public String getLogo_banner2() {
        return logo_banner2;
    }

    public String getAgeRate() {
        return ageRate;
    }

    public String getDiscoverAvail() {
        return discoverAvail;
    }

    public String getExpiry() {
        return expiry;
    }

    /**
     * Leaves every field null; callers fill the public fields afterwards.
     */
    public LibUser() {
    }

    /**
     * Reads the nine strings in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in one method but not the other shifts every later value into the wrong
     * field.
     */
    protected LibUser(Parcel in) {
        libId = in.readString();
        libName = in.readString();
        libraryType = in.readString();
        logo1 = in.readString();
        logo3 = in.readString();
        logo_banner2 = in.readString();
        ageRate = in.readString();
        discoverAvail = in.readString();
        expiry = in.readString();
    }

    /**
     * Writes each field as a string, nulls included, since writeString accepts null and readString
     * gives it back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(libId);
        dest.writeString(libName);
        dest.writeString(libraryType);
        dest.writeString(logo1);
        dest.writeString(logo3);
        dest.writeString(logo_banner2);
        dest.writeString(ageRate);
        dest.writeString(discoverAvail);
        dest.writeString(expiry);
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; Android finds this static field by name to rebuild
     * LibUser objects and arrays.
     */
    public static final Creator<LibUser> CREATOR = new Creator<LibUser>() {
        @Override
        public LibUser createFromParcel(Parcel in) {
            return new LibUser(in);
        }

        @Override
        public LibUser[] newArray(int size) {
            return new LibUser[size];
        }
    };
}
