/*
 * Carries one article's metadata (ids, names, texts, image links, page info and display flags) as
 * mutable fields with plain accessors. It can be passed between Android components as a
 * Parcelable. The Parcel constructor reads fields back in exactly the order writeToParcel writes
 * them. It is also Serializable. The rectangle field is left out of both forms, so a copy made
 * either way comes back with it null.
 */
package com.evrorex.maglibrary.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Java serialization covers every non-transient field automatically, while the Parcelable form
 * covers only the fields that writeToParcel lists.
 */
public class Articles implements Parcelable, Serializable {

    private String artid;
    private String magid;
    private String issueid;
    private String magname;
    private String issuename;
    private String title;
    private String short_desc;
    private String thumb;
    private String url;
    private String time_read;
    private String magcat;
    private String language;
    private String langName;
    /**
     * pgno, totalPages and pages are strings that no code here parses, so a page count must be
     * converted before arithmetic.
     */
    private String pgno;
    private String totalPages;
    private String pages;
    /**
     * titleCoords is kept as a raw string. Nothing in this class turns it into coOrdinatesRect;
     * that rectangle is set on its own through its setter.
     */
    private String titleCoords;
    private String canon_url;
    private String base_img;
    private String artCover;
    private String coverImage;
    private String format;
    private String date;
    private String aType;
    private String agerate;
    /**
     * item_type and flag default to 0 on a new Articles, and showClips defaults to false.
     */
    private int item_type;
    private int flag;
    private boolean showClips;
    /**
     * Transient and never written to the parcel, so the rectangle lives only on the instance where
     * it was set. Any copy built from a Parcel or a serialized stream has it null until a caller
     * sets it again.
     */
    private transient RectF coOrdinatesRect;

    public String getArtid() {
        return artid;
    }

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public String getMagid() {
        return magid;
    }

    public void setMagid(String magid) {
        this.magid = magid;
    }

    public String getIssueid() {
        return issueid;
    }

    public void setIssueid(String issueid) {
        this.issueid = issueid;
    }

    public String getMagname() {
        return magname;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public String getIssuename() {
        return issuename;
    }

    public void setIssuename(String issuename) {
        this.issuename = issuename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime_read() {
        return time_read;
    }

    public void setTime_read(String time_read) {
        this.time_read = time_read;
    }

    public String getMagcat() {
        return magcat;
    }

    public void setMagcat(String magcat) {
        this.magcat = magcat;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public String getPgno() {
        return pgno;
    }

    public void setPgno(String pgno) {
        this.pgno = pgno;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getTitleCoords() {
        return titleCoords;
    }

    public void setTitleCoords(String titleCoords) {
        this.titleCoords = titleCoords;
    }

    public String getCanon_url() {
        return canon_url;
    }

    public void setCanon_url(String canon_url) {
        this.canon_url = canon_url;
    }

    public String getBase_img() {
        return base_img;
    }

    public void setBase_img(String base_img) {
        this.base_img = base_img;
    }

    public String getArtCover() {
        return artCover;
    }

    public void setArtCover(String artCover) {
        this.artCover = artCover;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getaType() {
        return aType;
    }

    public void setaType(String aType) {
        this.aType = aType;
    }

    public String getAgerate() {
        return agerate;
    }

    public void setAgerate(String agerate) {
        this.agerate = agerate;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isShowClips() {
        return showClips;
    }

    public void setShowClips(boolean showClips) {
        this.showClips = showClips;
    }

    /**
     * Returns null on any copy rebuilt from a Parcel or a serialized stream, since neither form
     * carries this field.
     */
    public RectF getCoOrdinatesRect() {
        return coOrdinatesRect;
    }

    public void setCoOrdinatesRect(RectF coOrdinatesRect) {
        this.coOrdinatesRect = coOrdinatesRect;
    }

    /**
     * Leaves every String null, both ints at 0 and showClips false. Fields are then filled through
     * the setters.
     */
    public Articles() {
    }

    /**
     * Rebuilds an Articles from a Parcel. The reads must match writeToParcel one for one in type
     * and order: 25 strings, then two ints, then one byte. A Parcel has no field names, so one
     * shifted read moves every later value into the wrong field.
     */
    protected Articles(Parcel in) {
        artid = in.readString();
        magid = in.readString();
        issueid = in.readString();
        magname = in.readString();
        issuename = in.readString();
        title = in.readString();
        short_desc = in.readString();
        thumb = in.readString();
        url = in.readString();
        time_read = in.readString();
        magcat = in.readString();
        language = in.readString();
        langName = in.readString();
        pgno = in.readString();
        totalPages = in.readString();
        pages = in.readString();
        titleCoords = in.readString();
        canon_url = in.readString();
        base_img = in.readString();
        artCover = in.readString();
        coverImage = in.readString();
        format = in.readString();
        date = in.readString();
        aType = in.readString();
        agerate = in.readString();
        item_type = in.readInt();
        flag = in.readInt();
        // Any nonzero byte becomes true. writeToParcel writes 1 for true and 0 for false, so true
        // goes out as 1 and comes back true.
        showClips = in.readByte() != 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them. A new field must be
     * added at the same position in both methods. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artid);
        dest.writeString(magid);
        dest.writeString(issueid);
        dest.writeString(magname);
        dest.writeString(issuename);
        dest.writeString(title);
        dest.writeString(short_desc);
        dest.writeString(thumb);
        dest.writeString(url);
        dest.writeString(time_read);
        dest.writeString(magcat);
        dest.writeString(language);
        dest.writeString(langName);
        dest.writeString(pgno);
        dest.writeString(totalPages);
        dest.writeString(pages);
        dest.writeString(titleCoords);
        dest.writeString(canon_url);
        dest.writeString(base_img);
        dest.writeString(artCover);
        dest.writeString(coverImage);
        dest.writeString(format);
        dest.writeString(date);
        dest.writeString(aType);
        dest.writeString(agerate);
        dest.writeInt(item_type);
        dest.writeInt(flag);
        dest.writeByte((byte) (showClips ? 1 : 0));
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR. createFromParcel delegates to the Parcel
     * constructor, and newArray allocates an array of the given size whose slots are all null.
     */
    public static final Creator<Articles> CREATOR = new Creator<Articles>() {
        @Override
        public Articles createFromParcel(Parcel in) {
            return new Articles(in);
        }

        @Override
        public Articles[] newArray(int size) {
            return new Articles[size];
        }
    };
}
