/*
 * Holds a single status string with no setter, so a new instance returns null.
 */
package com.evrorex.maglibrary.models;

public class DeleteBookmark {

    private String status;

    public String getStatus() {
        return status;
    }
}
