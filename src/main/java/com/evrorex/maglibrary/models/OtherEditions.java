/*
 * Read-only trio of mid, edtName and currentEdt strings; with no setters, its methods never change
 * them.
 */
package com.evrorex.maglibrary.models;

public class OtherEditions {

    private String mid;
    private String edtName;
    private String currentEdt;

    public String getMid() {
        return mid;
    }

    public String getEdtName() {
        return edtName;
    }

    public String getCurrentEdt() {
        return currentEdt;
    }
}
