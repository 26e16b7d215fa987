/*
 * Describes the issue a search hit belongs to, filled by Gson from the nested issue object. The
 * keys mix styles (iss_date, iss_id and iss_name use underscores; issTlPg and magId do not), so
 * each field maps only through its own @SerializedName.
 */
package com.evrorex.maglibrary.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Issue {

    @SerializedName("img")
    @Expose
    private String img;
    /**
     * Decoded as a long, so the JSON value must be a whole number that fits in 64 bits or Gson
     * fails to parse the response.
     */
    @SerializedName("iss_date")
    @Expose
    private long issDate;
    @SerializedName("iss_id")
    @Expose
    private int issId;
    @SerializedName("iss_name")
    @Expose
    private String issName;
    @SerializedName("issTlPg")
    @Expose
    private String issTlPg;
    /**
     * Decoded separately from the magId in MagDetails on the same hit; nothing here checks that
     * the two agree.
     */
    @SerializedName("magId")
    @Expose
    private int magId;

    public String getImg() {
        return img;
    }

    public long getIssDate() {
        return issDate;
    }

    public int getIssId() {
        return issId;
    }

    public String getIssName() {
        return issName;
    }

    public String getIssTlPg() {
        return issTlPg;
    }

    public int getMagId() {
        return magId;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIssDate(long issDate) {
        this.issDate = issDate;
    }

    public void setIssId(int issId) {
        this.issId = issId;
    }

    public void setIssName(String issName) {
        this.issName = issName;
    }

    public void setIssTlPg(String issTlPg) {
        this.issTlPg = issTlPg;
    }

    public void setMagId(int magId) {
        this.magId = magId;
    }

}
