/*
 * Serializable mutable record of four strings, mid, mn, an_lmi and mg, each with a getter and
 * setter that store values unchecked, so the whole object can go through Java object
 * serialization.
 */
package com.evrorex.maglibrary.models;

import java.io.Serializable;

public class Magazines implements Serializable {

    private String mid;
    private String mn;
    private String an_lmi;
    private String mg;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public String getAn_lmi() {
        return an_lmi;
    }

    public void setAn_lmi(String an_lmi) {
        this.an_lmi = an_lmi;
    }

    public String getMg() {
        return mg;
    }

    public void setMg(String mg) {
        this.mg = mg;
    }
}
