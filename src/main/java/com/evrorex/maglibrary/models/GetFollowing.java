/*
 * Read-only triple of keyword, adate and uid strings, all null until set externally.
 */
package com.evrorex.maglibrary.models;

public class GetFollowing {

    private String keyword;
    private String adate;
    private String uid;

    public String getKeyword() {
        return keyword;
    }

    public String getAdate() {
        return adate;
    }

    public String getUid() {
        return uid;
    }
}
