/*
 * Mutable record of one article-reading event: the ids articleid, mid, issid and catid, title,
 * language, magazine name, read type, list position, duration, page and flip counts, and date
 * parts. Setters store values as given with no checks. The seven fields from langCode on have
 * setters but no getters, so other classes can write them but cannot read them back through this
 * class.
 */
package com.evrorex.maglibrary.models;

public class KinesisArticleReader {

    private String articleid;
    private String mid;
    private String issid;
    private String catid;
    private String articleTitle;
    private String langName;
    private String magazineName;
    private String readtype;
    /**
     * An int that defaults to 0 until set, so an unset position cannot be told apart from a set 0.
     */
    private int articlePosition;
    /**
     * Holds whatever long the caller passes; no unit is fixed here and negative values are not
     * rejected.
     */
    private long duration;
    private String langCode;
    /**
     * numofpages and numofflips are strings, not ints, so any counting or adding must parse them
     * first.
     */
    private String numofpages;
    private String numofflips;
    /**
     * date, month, year and datetime are set separately; nothing keeps datetime in step with the
     * other three.
     */
    private String date;
    private String month;
    private String year;
    private String datetime;

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIssid() {
        return issid;
    }

    public void setIssid(String issid) {
        this.issid = issid;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public String getReadtype() {
        return readtype;
    }

    public void setReadtype(String readtype) {
        this.readtype = readtype;
    }

    public int getArticlePosition() {
        return articlePosition;
    }

    public void setArticlePosition(int articlePosition) {
        this.articlePosition = articlePosition;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public void setNumofpages(String numofpages) {
        this.numofpages = numofpages;
    }

    public void setNumofflips(String numofflips) {
        this.numofflips = numofflips;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
