/*
 * Holds one bookmark record as eleven string fields, each with a plain getter and setter and no
 * checks. Setters store whatever they receive, including null or empty strings, so any validation
 * of ids falls to callers. The ids are held as text, so "07" and "7" count as different values
 * under String comparison, unlike numeric ids.
 */
package com.evrorex.maglibrary.models;

public class Bookmarks {

    private String id;
    private String uid;
    private String mid;
    private String iss_id;
    private String tit;
    private String ft;
    private String pi;
    private String bd;
    private String bp;
    private String it;
    private String bt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIss_id() {
        return iss_id;
    }

    public void setIss_id(String iss_id) {
        this.iss_id = iss_id;
    }

    public String getTit() {
        return tit;
    }

    public void setTit(String tit) {
        this.tit = tit;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public String getBd() {
        return bd;
    }

    public void setBd(String bd) {
        this.bd = bd;
    }

    public String getBp() {
        return bp;
    }

    public void setBp(String bp) {
        this.bp = bp;
    }

    public String getIt() {
        return it;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public String getBt() {
        return bt;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }
}
