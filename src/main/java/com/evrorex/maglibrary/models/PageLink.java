/*
 * A url and an Interactive fixed at construction, with no setter for either; nulls are accepted
 * and returned as given.
 */
package com.evrorex.maglibrary.models;

public class PageLink {

    private String url;
    private Interactive interactive;

    public PageLink(String url, Interactive interactive) {
        this.url = url;
        this.interactive = interactive;
    }

    public String getUrl() {
        return url;
    }

    public Interactive getInteractive() {
        return interactive;
    }
}
