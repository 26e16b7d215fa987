/*
 * Holds one clipping record as eight strings: clip, user, magazine and issue ids, page, notes, ad
 * and status. It can travel between Android components as a Parcelable. The Parcel constructor
 * reads the strings back in the same order writeToParcel writes them, and that shared order is the
 * only contract linking the two methods.
 */
package com.evrorex.maglibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Clippings implements Parcelable {

    private String cid;
    private String uid;
    private String mid;
    private String iid;
    private String page;
    private String notes;
    private String ad;
    private String status;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Leaves all eight strings null until setters fill them.
     */
    public Clippings() {
    }

    /**
     * Reads cid, uid, mid, iid, page, notes, ad and status in exactly the order writeToParcel
     * writes them. Reordering either side alone silently swaps values between fields, since every
     * field has the same type and no error is raised.
     */
    protected Clippings(Parcel in) {
        cid = in.readString();
        uid = in.readString();
        mid = in.readString();
        iid = in.readString();
        page = in.readString();
        notes = in.readString();
        ad = in.readString();
        status = in.readString();
    }

    /**
     * Every field is a String, so a null passes through writeString and comes back null on read.
     * The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(uid);
        dest.writeString(mid);
        dest.writeString(iid);
        dest.writeString(page);
        dest.writeString(notes);
        dest.writeString(ad);
        dest.writeString(status);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this CREATOR. It delegates to the Parcel constructor and allocates
     * arrays of the requested size.
     */
    public static final Creator<Clippings> CREATOR = new Creator<Clippings>() {
        @Override
        public Clippings createFromParcel(Parcel in) {
            return new Clippings(in);
        }

        @Override
        public Clippings[] newArray(int size) {
            return new Clippings[size];
        }
    };
}
