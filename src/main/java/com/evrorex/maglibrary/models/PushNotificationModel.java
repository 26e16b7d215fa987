/*
 * Holds one push notification as nine strings, each with a plain getter and setter and no checks
 * or parsing. The read status is kept as text rather than a boolean, so callers compare strings to
 * decide whether a notification was read. Nothing here fills defaults, so any field the sender
 * leaves out stays null.
 */
package com.evrorex.maglibrary.models;

public class PushNotificationModel {

    private String uniqId;
    private String type;
    private String title;
    private String message;
    private String media;
    private String data;
    /**
     * Kept as a string, so marking a notification read means storing whatever text the rest of the
     * app compares against.
     */
    private String readStatus;
    private String pd;
    private String ed;

    public String getUniqId() {
        return uniqId;
    }

    public void setUniqId(String uniqId) {
        this.uniqId = uniqId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getPd() {
        return pd;
    }

    public void setPd(String pd) {
        this.pd = pd;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }
}
