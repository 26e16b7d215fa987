/*
 * Holds a status string and a reason string, each read through a getter; there are no setters.
 */
package com.evrorex.maglibrary.loginnew.model;

public class NewlogModel {

    private String status;
    private String reason;

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
