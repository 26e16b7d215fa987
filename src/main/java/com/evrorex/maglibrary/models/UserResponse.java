/*
 * Holds a status string and a message, both read-only.
 */
package com.evrorex.maglibrary.models;

public class UserResponse {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
