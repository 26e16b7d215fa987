/*
 * Holds one status string read from a response; no setter.
 */
package com.evrorex.maglibrary.models;

public class Status {

    private String status;

    public String getStatus() {
        return status;
    }
}
