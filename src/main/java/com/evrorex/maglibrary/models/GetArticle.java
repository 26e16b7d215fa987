/*
 * Serializable record of one article: ids tying it to a magazine and issue, display text, image
 * references, flags and shoppable-image data. Most fields are strings with a getter and setter,
 * even sizes and flags such as prefimgwidth and isFree, so callers parse them. The two shoppable
 * fields have getters only, so they change only when the object is filled from outside. Java
 * serialization of an instance succeeds only if any non-null Prefimgshoppable elements are
 * serializable as well.
 */
package com.evrorex.maglibrary.models;

import java.io.Serializable;
import java.util.Map;

public class GetArticle implements Serializable {

    /**
     * The three ids are strings, so comparing them needs equals rather than ==.
     */
    private String articleID;
    private String magazineID;
    private String issueID;
    private String magazineName;
    private String issueName;
    private String title;
    private String shortDesc;
    /**
     * sDesc is a field separate from shortDesc; its accessors are named getsDesc and setsDesc,
     * keeping the lower-case s of the field name.
     */
    private String sDesc;
    /**
     * articleContent and content are independent fields; setting one leaves the other unchanged.
     */
    private String articleContent;
    private String content;
    private String artUrl;
    private String coverImage;
    private String artCover;
    private String prefimg;
    /**
     * Width and height are text, so a caller computing an aspect ratio must parse both first; for
     * example "800" and "600" give 800 / 600, about 1.33.
     */
    private String prefimgwidth;
    private String prefimgheight;
    private String shoppable;
    private String langcode;
    private String country;
    private String isFree;
    private String keywords;
    private String magzTitle;
    private String magzByline;
    private String start;
    /**
     * Shoppable data for the preferred image, with no setter; it stays null unless filled from
     * outside.
     */
    private Prefimgshoppable[] prefimgshoppable;
    /**
     * Keyed by a string, each entry holding its own Prefimgshoppable array; the getter returns the
     * map itself, so changes made through it alter this article.
     */
    private Map<String, Prefimgshoppable[]> otherimgshoppable;

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getMagazineID() {
        return magazineID;
    }

    public void setMagazineID(String magazineID) {
        this.magazineID = magazineID;
    }

    public String getIssueID() {
        return issueID;
    }

    public void setIssueID(String issueID) {
        this.issueID = issueID;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getsDesc() {
        return sDesc;
    }

    public void setsDesc(String sDesc) {
        this.sDesc = sDesc;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getArtCover() {
        return artCover;
    }

    public void setArtCover(String artCover) {
        this.artCover = artCover;
    }

    public String getPrefimg() {
        return prefimg;
    }

    public void setPrefimg(String prefimg) {
        this.prefimg = prefimg;
    }

    public String getPrefimgwidth() {
        return prefimgwidth;
    }

    public void setPrefimgwidth(String prefimgwidth) {
        this.prefimgwidth = prefimgwidth;
    }

    public String getPrefimgheight() {
        return prefimgheight;
    }

    public void setPrefimgheight(String prefimgheight) {
        this.prefimgheight = prefimgheight;
    }

    public String getShoppable() {
        return shoppable;
    }

    public void setShoppable(String shoppable) {
        this.shoppable = shoppable;
    }

    public String getLangcode() {
        return langcode;
    }

    public void setLangcode(String langcode) {
        this.langcode = langcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getMagzTitle() {
        return magzTitle;
    }

    public void setMagzTitle(String magzTitle) {
        this.magzTitle = magzTitle;
    }

    public String getMagzByline() {
        return magzByline;
    }

    public void setMagzByline(String magzByline) {
        this.magzByline = magzByline;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this article's data.
     */
    public Prefimgshoppable[] getPrefimgshoppable() {
        return prefimgshoppable;
    }

    public Map<String, Prefimgshoppable[]> getOtherimgshoppable() {
        return otherimgshoppable;
    }

    /**
     * Returns the same prefimg field as getPrefimg; the two method names differ only in the
     * capital I.
     */
    public String getPrefImg() {
        return prefimg;
    }
}
