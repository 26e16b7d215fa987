/*
 * Holds a uuid and a userId as read-only strings.
 */
package com.evrorex.maglibrary.models;

public class User {

    private String uuid;
    private String userId;

    public String getUuid() {
        return uuid;
    }

    public String getUserId() {
        return userId;
    }
}
