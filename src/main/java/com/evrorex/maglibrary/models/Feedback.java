/*
 * Callers fill message, user_id, udid and token through setters that have no getters, while status
 * has only a getter and no setter, so status is read back after being filled elsewhere.
 */
package com.evrorex.maglibrary.models;

public class Feedback {

    private String message;
    private String user_id;
    private String udid;
    private String token;
    private String status;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStatus() {
        return status;
    }
}
