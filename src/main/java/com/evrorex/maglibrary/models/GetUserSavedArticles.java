/*
 * Read-only entry of four strings, mid, issid, artid and arturl; with no setters, values come only
 * from outside filling.
 */
package com.evrorex.maglibrary.models;

public class GetUserSavedArticles {

    private String mid;
    private String issid;
    private String artid;
    private String arturl;

    public String getMid() {
        return mid;
    }

    public String getIssid() {
        return issid;
    }

    public String getArtid() {
        return artid;
    }

    public String getArturl() {
        return arturl;
    }
}
