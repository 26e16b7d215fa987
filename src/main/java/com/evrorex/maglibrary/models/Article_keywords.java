/*
 * Holds one article match as three strings: its title, its page number and its description, each
 * with a plain getter and setter. The page number is text, so a caller must convert it before
 * doing any arithmetic.
 */
package com.evrorex.maglibrary.models;

public class Article_keywords {

    private String art_title;
    private String pagenum;
    private String art_description;

    public String getArt_title() {
        return art_title;
    }

    public void setArt_title(String art_title) {
        this.art_title = art_title;
    }

    public String getPagenum() {
        return pagenum;
    }

    public void setPagenum(String pagenum) {
        this.pagenum = pagenum;
    }

    public String getArt_description() {
        return art_description;
    }

    public void setArt_description(String art_description) {
        this.art_description = art_description;
    }
}
