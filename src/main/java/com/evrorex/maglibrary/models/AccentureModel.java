/*
 * Holds four strings read through getters: failuretitle, failuremessage, refresh_token and
 * expires. Expires is text, so callers parse it themselves.
 */
package com.evrorex.maglibrary.models;

public class AccentureModel {

    private String failuretitle;
    private String failuremessage;
    private String refresh_token;
    private String expires;

    public String getFailuretitle() {
        return failuretitle;
    }

    public String getFailuremessage() {
        return failuremessage;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getExpires() {
        return expires;
    }
}
