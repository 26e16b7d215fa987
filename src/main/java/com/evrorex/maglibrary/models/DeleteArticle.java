/*
 * Collects an article id, user id, OS and device id through setters only. With no getters, the
 * values can be read back only through reflection.
 */
package com.evrorex.maglibrary.models;

public class DeleteArticle {

    private String artid;
    private String uid;
    private String os;
    private String udid;

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
