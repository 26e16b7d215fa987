/*
 * Nine string fields of a log entry, each only written through its setter; the class has no
 * getters, and a field never set stays null.
 */
package com.evrorex.maglibrary.search.model;

public class MagLog {

    private String event;
    private String value;
    private String type;
    private String mn;
    private String ad;
    private String ct;
    private String pt;
    private String q;
    private String ctp;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public void setCtp(String ctp) {
        this.ctp = ctp;
    }
}
