/*
 * Five strings for one gallery item, a URL and title plus a share URL, title and short
 * description, which Android can pass between components as a Parcelable. mTitle has a setter but
 * no getter, yet it is still written to and read from the parcel.
 */
package com.evrorex.maglibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoGalleryValues implements Parcelable {

    private String mUrl;
    private String mTitle;
    private String shareUrl;
    private String shareTitle;
    private String shareShortDesc;

    public PhotoGalleryValues() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; any change to one order must
     * be made in the other, or values land in the wrong fields.
     */
    protected PhotoGalleryValues(Parcel in) {
        mUrl = in.readString();
        mTitle = in.readString();
        shareUrl = in.readString();
        shareTitle = in.readString();
        shareShortDesc = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PhotoGalleryValues> CREATOR = new Creator<PhotoGalleryValues>() {
        @Override
        public PhotoGalleryValues createFromParcel(Parcel in) {
            return new PhotoGalleryValues(in);
        }

        @Override
        public PhotoGalleryValues[] newArray(int size) {
            return new PhotoGalleryValues[size];
        }
    };

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareShortDesc() {
        return shareShortDesc;
    }

    public void setShareShortDesc(String shareShortDesc) {
        this.shareShortDesc = shareShortDesc;
    }

    /**
     * 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeString(shareUrl);
        dest.writeString(shareTitle);
        dest.writeString(shareShortDesc);
    }
}
