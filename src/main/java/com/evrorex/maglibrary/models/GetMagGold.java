/*
 * Holds one mids string, settable and readable, starting null.
 */
package com.evrorex.maglibrary.models;

public class GetMagGold {

    private String mids;

    public String getMids() {
        return mids;
    }

    public void setMids(String mids) {
        this.mids = mids;
    }
}
