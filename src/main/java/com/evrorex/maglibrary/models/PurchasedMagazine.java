/*
 * Wraps one cids string, which can be read but has no setter here.
 */
package com.evrorex.maglibrary.models;

public class PurchasedMagazine {

    private String cids;

    public String getCids() {
        return cids;
    }
}
