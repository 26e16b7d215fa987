/*
 * Keeps one status string behind a getter alone, so it starts and stays null unless filled
 * externally.
 */
package com.evrorex.maglibrary.models;

public class DeletePost {

    private String status;

    public String getStatus() {
        return status;
    }
}
