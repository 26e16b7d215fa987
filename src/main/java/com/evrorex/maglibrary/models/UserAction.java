/*
 * Holds a status code and a like count, both read-only strings.
 */
package com.evrorex.maglibrary.models;

public class UserAction {

    private String statuscode;
    private String likecount;

    public String getStatuscode() {
        return statuscode;
    }

    public String getLikecount() {
        return likecount;
    }
}
