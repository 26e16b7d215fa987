/*
 * A trending magazine's name and mid, both read-only.
 */
package com.evrorex.maglibrary.search.model;

public class MagTrend {

    private String magname;
    private String mid;

    public String getMagname() {
        return magname;
    }

    public String getMid() {
        return mid;
    }
}
