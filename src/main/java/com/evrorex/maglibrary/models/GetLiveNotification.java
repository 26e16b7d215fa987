/*
 * Mutable record of four strings, bn, limit, sel and time, each with a getter and setter; limit
 * and time are text, so a caller using them as numbers must parse them and handle null or
 * non-numeric values.
 */
package com.evrorex.maglibrary.models;

public class GetLiveNotification {

    private String bn;
    private String limit;
    private String sel;
    private String time;

    public String getBn() {
        return bn;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getSel() {
        return sel;
    }

    public void setSel(String sel) {
        this.sel = sel;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
