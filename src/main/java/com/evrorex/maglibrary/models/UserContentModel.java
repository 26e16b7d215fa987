/*
 * Holds a named group of user content items. Each item, a Resources, carries its ids, title, file
 * type, thumbnail, category and an int progress. Items compare by resid alone and can be written
 * to and read from an Android Parcel. Only progress can be changed after reading; every other item
 * field has a getter only.
 */
package com.evrorex.maglibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserContentModel {

    private String name;
    private List<Resources> resources;

    public String getName() {
        return name;
    }

    public List<Resources> getResources() {
        return resources;
    }

    /**
     * One content item. Its equality, hashing and Parcel form all live here, so a new field has to
     * be added to the Parcel code to survive a round trip.
     */
    public static class Resources implements Parcelable {

        private String resid;
        private String libraryid;
        private String title;
        private String filetype;
        private String thumbnail;
        private String categoryname;
        /**
         * The only int field and the only one with a setter; it is 0 until set or read from a
         * Parcel.
         */
        private int progress;

        public String getResid() {
            return resid;
        }

        public String getLibraryid() {
            return libraryid;
        }

        public String getTitle() {
            return title;
        }

        public String getFiletype() {
            return filetype;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getCategoryname() {
            return categoryname;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        /**
         * Compares resid only, so items with equal ids are equal even when their progress differs;
         * two null ids also count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Resources)) {
                return false;
            }
            Resources other = (Resources) o;
            return resid != null ? resid.equals(other.resid) : other.resid == null;
        }

        /**
         * Hashes resid alone to match equals; a null id hashes to 0.
         */
        @Override
        public int hashCode() {
            return resid != null ? resid.hashCode() : 0;
        }

        // Parcelable, so a resource list can be passed in an Intent ("content_list").
        public Resources() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, six strings and then
         * the int; changing either order without the other scrambles every field that follows.
         */
        protected Resources(Parcel in) {
            resid = in.readString();
            libraryid = in.readString();
            title = in.readString();
            filetype = in.readString();
            thumbnail = in.readString();
            categoryname = in.readString();
            progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(resid);
            dest.writeString(libraryid);
            dest.writeString(title);
            dest.writeString(filetype);
            dest.writeString(thumbnail);
            dest.writeString(categoryname);
            dest.writeInt(progress);
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static CREATOR to rebuild items and arrays of them from a Parcel;
         * it must stay public, static and named CREATOR.
         */
        public static final Creator<Resources> CREATOR = new Creator<Resources>() {
            @Override
            public Resources createFromParcel(Parcel in) {
                return new Resources(in);
            }

            @Override
            public Resources[] newArray(int size) {
                return new Resources[size];
            }
        };
    }
}
