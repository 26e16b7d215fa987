/*
 * Holds one advertisement page entry as four strings: page, page type, title and URL. Nothing in
 * the class sets them; it only reads them back.
 */
package com.evrorex.maglibrary.models;

public class AdvertisementPage {

    private String page;
    private String pagetype;
    private String title;
    private String url;

    public String getPage() {
        return page;
    }

    public String getPagetype() {
        return pagetype;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
