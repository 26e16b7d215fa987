/*
 * Holds the magazine a search hit belongs to (its id, name, image and slug), decoded by Gson from
 * the nested magDetails object. Every JSON key matches its Java field name.
 */
package com.evrorex.maglibrary.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class MagDetails {

    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("magId")
    @Expose
    private int magId;
    @SerializedName("magName")
    @Expose
    private String magName;
    /**
     * Kept as the raw string from the JSON; nothing here checks its format.
     */
    @SerializedName("slug")
    @Expose
    private String slug;

    public String getImg() {
        return img;
    }

    public int getMagId() {
        return magId;
    }

    public String getMagName() {
        return magName;
    }

    public String getSlug() {
        return slug;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMagId(int magId) {
        this.magId = magId;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

}
