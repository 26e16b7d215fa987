/*
 * Mutable pair of a url and a formatType string, both starting null and changed only through the
 * two setters.
 */
package com.evrorex.maglibrary.models;

public class DownloadingList {

    private String url;
    private String formatType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }
}
