/*
 * Collects the fields of a search request through setters only; it has no getters.
 */
package com.evrorex.maglibrary.search.model;

public class SearchModel {

    private String query;
    /**
     * An Integer, so a page never set stays null, while the int hit count stays 0 and gold stays
     * false.
     */
    private Integer page;
    private int hitsPerPage;
    private String country;
    private String pt;
    private String age_rating;
    private String ad;
    private String ctp;
    /**
     * The two arrays are stored as passed, not copied, so later changes to the caller's array show
     * here.
     */
    private String[] cat;
    private String[] lang;
    private boolean gold;

    public void setQuery(String query) {
        this.query = query;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setHitsPerPage(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setAge_rating(String age_rating) {
        this.age_rating = age_rating;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setCtp(String ctp) {
        this.ctp = ctp;
    }

    public void setCat(String[] cat) {
        this.cat = cat;
    }

    public void setLang(String[] lang) {
        this.lang = lang;
    }

    public void setGold(boolean gold) {
        this.gold = gold;
    }
}
