/*
 * Records one matching page inside a hit: its page number and the highlighted text from the
 * _highLight key, both decoded by Gson.
 */
package com.evrorex.maglibrary.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Page {

    /**
     * The page of the search hit
     */
    @SerializedName("page")
    @Expose
    private int page;
    /**
     * Stays null when the JSON lacks it, while a missing page defaults to 0.
     */
    @SerializedName("_highLight")
    @Expose
    private String highLight;

    public String getHighLight() {
        return highLight;
    }

    public int getPage() {
        return page;
    }

    public void setHighLight(String highLight) {
        this.highLight = highLight;
    }

    public void setPage(int page) {
        this.page = page;
    }

}
