/*
 * Holds one status string from a follow request; no setter.
 */
package com.evrorex.maglibrary.models;

public class UserFollow {

    private String status;

    public String getStatus() {
        return status;
    }
}
