/*
 * Holds a single string value that its only getter returns unchanged.
 */
package com.evrorex.maglibrary.loginnew.model;

public class EmailExists {

    private String isUsrAvail;

    public String getIsUsrAvail() {
        return isUsrAvail;
    }
}
