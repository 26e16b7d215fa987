/*
 * Holds app-wide configuration as twelve string fields, each with a plain getter and setter. They
 * cover content sections such as issues, mags, banners and texts, several availability flags, and
 * a version with its message. Nothing here parses or validates values, so flags and version
 * numbers arrive as text and callers must interpret them.
 */
package com.evrorex.maglibrary.models;

public class AppConfigModel {

    private String issues;
    private String mags;
    private String free_trial;
    private String banners;
    private String default_banner;
    private String homeTexts;
    private String issueTexts;
    /**
     * The three is...Available fields are strings, not booleans. An unset one is null, and the
     * class has no default that treats it as true or false.
     */
    private String isTrialAvailable;
    private String isOfferAvailable;
    /**
     * ver is text, so ordering versions needs parsing first: compared as strings, "10" sorts
     * before "9".
     */
    private String ver;
    private String ver_msg;
    private String isGoldOfferAvailable;

    public String getIssues() {
        return issues;
    }

    public void setIssues(String issues) {
        this.issues = issues;
    }

    public String getMags() {
        return mags;
    }

    public void setMags(String mags) {
        this.mags = mags;
    }

    public String getFree_trial() {
        return free_trial;
    }

    public void setFree_trial(String free_trial) {
        this.free_trial = free_trial;
    }

    public String getBanners() {
        return banners;
    }

    public void setBanners(String banners) {
        this.banners = banners;
    }

    public String getDefault_banner() {
        return default_banner;
    }

    public void setDefault_banner(String default_banner) {
        this.default_banner = default_banner;
    }

    public String getHomeTexts() {
        return homeTexts;
    }

    public void setHomeTexts(String homeTexts) {
        this.homeTexts = homeTexts;
    }

    public String getIssueTexts() {
        return issueTexts;
    }

    public void setIssueTexts(String issueTexts) {
        this.issueTexts = issueTexts;
    }

    public String getIsTrialAvailable() {
        return isTrialAvailable;
    }

    public void setIsTrialAvailable(String isTrialAvailable) {
        this.isTrialAvailable = isTrialAvailable;
    }

    public String getIsOfferAvailable() {
        return isOfferAvailable;
    }

    public void setIsOfferAvailable(String isOfferAvailable) {
        this.isOfferAvailable = isOfferAvailable;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getVer_msg() {
        return ver_msg;
    }

    public void setVer_msg(String ver_msg) {
        this.ver_msg = ver_msg;
    }

    public String getIsGoldOfferAvailable() {
        return isGoldOfferAvailable;
    }

    public void setIsGoldOfferAvailable(String isGoldOfferAvailable) {
        this.isGoldOfferAvailable = isGoldOfferAvailable;
    }
}
