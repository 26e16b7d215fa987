/*
 * Wraps one status string, readable only; it stays null until something outside fills it.
 */
package com.evrorex.maglibrary.models;

public class DeleteClippings {

    private String status;

    public String getStatus() {
        return status;
    }
}
