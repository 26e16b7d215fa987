/*
 * Collects fourteen string values through setters only. The class has no getters, so anything that
 * reads the values must reach the fields directly, for example by reflection. Each setter just
 * stores its argument, and any field never set stays null. No value is checked, so callers must
 * supply whatever format the receiver of these values expects.
 */
package com.evrorex.maglibrary.models;

public class UserId {

    private String uid;
    private String mid;
    private String iss_id;
    private String os;
    private String pi;
    private String id;
    private String udid;
    private String cid;
    private String dev;
    private String it;
    private String bp;
    private String bt;
    private String tit;
    private String ft;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setIss_id(String iss_id) {
        this.iss_id = iss_id;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public void setBp(String bp) {
        this.bp = bp;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }

    public void setTit(String tit) {
        this.tit = tit;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }
}
