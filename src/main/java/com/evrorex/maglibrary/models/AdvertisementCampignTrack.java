/*
 * Bundles an Interactive with a session string and an int count. All three are set once by the
 * constructor and only read afterwards; the fields are not final, but no method here changes them.
 */
package com.evrorex.maglibrary.models;

public class AdvertisementCampignTrack {

    private Interactive interactive;
    private String session;
    private int count;

    public AdvertisementCampignTrack(Interactive interactive, String session, int count) {
        this.interactive = interactive;
        this.session = session;
        this.count = count;
    }

    public Interactive getInteractive() {
        return interactive;
    }

    public String getSession() {
        return session;
    }

    public int getCount() {
        return count;
    }
}
