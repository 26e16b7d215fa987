/*
 * Metadata for one magazine: names, description, notes, publisher, categories, language, country,
 * availability fields and a list of other editions. Every scalar is a string with a getter and
 * setter, including fields named as flags such as isAdsupported and isSubAvailable, so each caller
 * decides how to read the text. The otherEditions list is stored and returned as the same
 * reference, so edits through the getter change this object.
 */
package com.evrorex.maglibrary.models;

import java.util.List;

public class GetMagazineData {

    /**
     * Field names mix styles (mag_Name, langCode, and_lst_mag_img) and each accessor repeats its
     * field's exact spelling, so renaming a field means renaming its getter and setter to match.
     */
    private String mag_Name;
    private String mag_description;
    private String mag_Notes;
    private String mag_gold;
    private String age_rate;
    /**
     * langCode and magLanguage are separate fields; setting one leaves the other as it was.
     */
    private String langCode;
    private String and_lst_mag_img;
    private String publisherName;
    private String isSpecialIssueAvailable;
    /**
     * pcat and scat are plain strings; no link between them is kept here.
     */
    private String pcat;
    private String scat;
    /**
     * A date held as text; ordering two such values needs parsing, since the string form may not
     * sort by time.
     */
    private String and_first_issue_date;
    private String magLanguage;
    private String magCountry;
    private String isAdsupported;
    private String originCode;
    private String pubId;
    private String geoBlock;
    private String status;
    /**
     * Stored as text, so comparing values numerically needs parsing; as strings "10" sorts before
     * "9".
     */
    private String mag_cdn_ver;
    private String pageFrequency;
    /**
     * isArticleAvailable and isSubAvailable are strings, not booleans, so callers compare against
     * the text they expect, and null means the value was never set.
     */
    private String isArticleAvailable;
    private String isSubAvailable;
    /**
     * Starts null, not empty, until setOtherEditions runs or the field is filled from outside.
     */
    private List<OtherEditions> otherEditions;

    public String getMag_Name() {
        return mag_Name;
    }

    public void setMag_Name(String mag_Name) {
        this.mag_Name = mag_Name;
    }

    public String getMag_description() {
        return mag_description;
    }

    public void setMag_description(String mag_description) {
        this.mag_description = mag_description;
    }

    public String getMag_Notes() {
        return mag_Notes;
    }

    public void setMag_Notes(String mag_Notes) {
        this.mag_Notes = mag_Notes;
    }

    public String getMag_gold() {
        return mag_gold;
    }

    public void setMag_gold(String mag_gold) {
        this.mag_gold = mag_gold;
    }

    public String getAge_rate() {
        return age_rate;
    }

    public void setAge_rate(String age_rate) {
        this.age_rate = age_rate;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getAnd_lst_mag_img() {
        return and_lst_mag_img;
    }

    public void setAnd_lst_mag_img(String and_lst_mag_img) {
        this.and_lst_mag_img = and_lst_mag_img;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getIsSpecialIssueAvailable() {
        return isSpecialIssueAvailable;
    }

    public void setIsSpecialIssueAvailable(String isSpecialIssueAvailable) {
        this.isSpecialIssueAvailable = isSpecialIssueAvailable;
    }

    public String getPcat() {
        return pcat;
    }

    public void setPcat(String pcat) {
        this.pcat = pcat;
    }

    public String getScat() {
        return scat;
    }

    public void setScat(String scat) {
        this.scat = scat;
    }

    public String getAnd_first_issue_date() {
        return and_first_issue_date;
    }

    public void setAnd_first_issue_date(String and_first_issue_date) {
        this.and_first_issue_date = and_first_issue_date;
    }

    public String getMagLanguage() {
        return magLanguage;
    }

    public void setMagLanguage(String magLanguage) {
        this.magLanguage = magLanguage;
    }

    public String getMagCountry() {
        return magCountry;
    }

    public void setMagCountry(String magCountry) {
        this.magCountry = magCountry;
    }

    public String getIsAdsupported() {
        return isAdsupported;
    }

    public void setIsAdsupported(String isAdsupported) {
        this.isAdsupported = isAdsupported;
    }

    public String getOriginCode() {
        return originCode;
    }

    public void setOriginCode(String originCode) {
        this.originCode = originCode;
    }

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public String getGeoBlock() {
        return geoBlock;
    }

    public void setGeoBlock(String geoBlock) {
        this.geoBlock = geoBlock;
    }

    /**
     * status is free text; no set of allowed values is checked here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMag_cdn_ver() {
        return mag_cdn_ver;
    }

    public void setMag_cdn_ver(String mag_cdn_ver) {
        this.mag_cdn_ver = mag_cdn_ver;
    }

    public String getPageFrequency() {
        return pageFrequency;
    }

    public void setPageFrequency(String pageFrequency) {
        this.pageFrequency = pageFrequency;
    }

    public String getIsArticleAvailable() {
        return isArticleAvailable;
    }

    public void setIsArticleAvailable(String isArticleAvailable) {
        this.isArticleAvailable = isArticleAvailable;
    }

    public String getIsSubAvailable() {
        return isSubAvailable;
    }

    public void setIsSubAvailable(String isSubAvailable) {
        this.isSubAvailable = isSubAvailable;
    }

    public List<OtherEditions> getOtherEditions() {
        return otherEditions;
    }

    /**
     * Keeps the given list reference as is, so later changes to that list show up here too.
     */
    public void setOtherEditions(List<OtherEditions> otherEditions) {
        this.otherEditions = otherEditions;
    }
}
