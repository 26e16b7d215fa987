/*
 * Mutable record of one issue: ids, name, image, description, publish date, prices and
 * identifiers, a set of string flags, and two lists, formats of nested IssueFormat entries and
 * advPages. Every scalar is held as a String, so callers that need numbers or booleans parse them
 * themselves. The lists are kept by reference, so the list passed to a setter and the list a
 * getter returns are the same object.
 */
package com.evrorex.maglibrary.models;

import java.util.ArrayList;

public class Issues {

    /**
     * editionId and mid are plain strings; nothing here checks that either is non-empty or that
     * they match anything.
     */
    private String editionId;
    private String mid;
    private String editionName;
    private String editionImage;
    private String editionDescription;
    /**
     * Stored as text exactly as given; this class does no date parsing or format check.
     */
    private String editionPublished;
    /**
     * editionPrice and the two identifier fields are independent strings, so setting one never
     * updates the others.
     */
    private String editionPrice;
    private String editionPriceIdentifier;
    private String editionPriceIdentifierNewsstand;
    /**
     * isSpecialIssue and the is... fields below are strings, not booleans, so null, empty or any
     * other text may appear, and each reader decides how to treat it.
     */
    private String isSpecialIssue;
    /**
     * format_type and number_pages also exist on each IssueFormat; setting them here leaves the
     * per-format copies unchanged.
     */
    private String format_type;
    private String number_pages;
    /**
     * Read by both getDownloadPercentage and getDownnloadPercentage, so either name returns the
     * same value.
     */
    private String downloadPercentage;
    private String ismagfly;
    private String numberofSupplements;
    private String is_portrait;
    private String is_lndscape;
    private String is_sharing;
    private String isPreviewAvailable;
    private String is_ezreadAvailable;
    private String newsIdentifier;
    private String highRes;
    /**
     * Null until setFormats is called; the setter stores the caller's list itself, so later
     * changes to that list show through getFormats.
     */
    private ArrayList<IssueFormat> formats;
    /**
     * The same by-reference rule as formats applies to this list.
     */
    private ArrayList<AdvertisementPage> advPages;

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public void setEditionImage(String editionImage) {
        this.editionImage = editionImage;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    public String getEditionPublished() {
        return editionPublished;
    }

    public void setEditionPublished(String editionPublished) {
        this.editionPublished = editionPublished;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public void setEditionPrice(String editionPrice) {
        this.editionPrice = editionPrice;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public void setEditionPriceIdentifier(String editionPriceIdentifier) {
        this.editionPriceIdentifier = editionPriceIdentifier;
    }

    public String getEditionPriceIdentifierNewsstand() {
        return editionPriceIdentifierNewsstand;
    }

    public void setEditionPriceIdentifierNewsstand(String editionPriceIdentifierNewsstand) {
        this.editionPriceIdentifierNewsstand = editionPriceIdentifierNewsstand;
    }

    public String getIsSpecialIssue() {
        return isSpecialIssue;
    }

    public void setIsSpecialIssue(String isSpecialIssue) {
        this.isSpecialIssue = isSpecialIssue;
    }

    public String getFormat_type() {
        return format_type;
    }

    public void setFormat_type(String format_type) {
        this.format_type = format_type;
    }

    public String getNumber_pages() {
        return number_pages;
    }

    public void setNumber_pages(String number_pages) {
        this.number_pages = number_pages;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    /**
     * Accepts any string; no range or numeric check is made, so whatever the caller passes is
     * returned later unchanged.
     */
    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public String getIsmagfly() {
        return ismagfly;
    }

    public void setIsmagfly(String ismagfly) {
        this.ismagfly = ismagfly;
    }

    public String getNumberofSupplements() {
        return numberofSupplements;
    }

    public void setNumberofSupplements(String numberofSupplements) {
        this.numberofSupplements = numberofSupplements;
    }

    public String getIs_portrait() {
        return is_portrait;
    }

    public void setIs_portrait(String is_portrait) {
        this.is_portrait = is_portrait;
    }

    public String getIs_lndscape() {
        return is_lndscape;
    }

    public void setIs_lndscape(String is_lndscape) {
        this.is_lndscape = is_lndscape;
    }

    public String getIs_sharing() {
        return is_sharing;
    }

    public void setIs_sharing(String is_sharing) {
        this.is_sharing = is_sharing;
    }

    public String getIsPreviewAvailable() {
        return isPreviewAvailable;
    }

    public void setIsPreviewAvailable(String isPreviewAvailable) {
        this.isPreviewAvailable = isPreviewAvailable;
    }

    public String getIs_ezreadAvailable() {
        return is_ezreadAvailable;
    }

    public void setIs_ezreadAvailable(String is_ezreadAvailable) {
        this.is_ezreadAvailable = is_ezreadAvailable;
    }

    public String getNewsIdentifier() {
        return newsIdentifier;
    }

    public void setNewsIdentifier(String newsIdentifier) {
        this.newsIdentifier = newsIdentifier;
    }

    public String getHighRes() {
        return highRes;
    }

    public void setHighRes(String highRes) {
        this.highRes = highRes;
    }

    /**
     * Returns the stored list itself, not a copy, or null when none was set.
     */
    public ArrayList<IssueFormat> getFormats() {
        return formats;
    }

    public void setFormats(ArrayList<IssueFormat> formats) {
        this.formats = formats;
    }

    public ArrayList<AdvertisementPage> getAdvPages() {
        return advPages;
    }

    public void setAdvPages(ArrayList<AdvertisementPage> advPages) {
        this.advPages = advPages;
    }

    /**
     * Reads the same downloadPercentage field as getDownloadPercentage, so the two methods cannot
     * return different values.
     */
    public String getDownnloadPercentage() {
        return downloadPercentage;
    }

    /**
     * Static nested, so an IssueFormat can be built without an Issues instance; each describes one
     * format with its own type, page count, bucketname, path, preview and flags, all as strings.
     */
    public static class IssueFormat {
        private String format_type;
        private String is_sei;
        private String issthree;
        private String preview;
        /**
         * bucketname and path are separate strings; nothing here joins or validates them, so any
         * combining is done by callers.
         */
        private String bucketname;
        private String path;
        /**
         * Independent of Issues.number_pages; the two counts are not kept in step.
         */
        private String number_pages;
        private String is_rht_lft;

        public String getFormat_type() {
            return format_type;
        }

        public void setFormat_type(String format_type) {
            this.format_type = format_type;
        }

        public String getIs_sei() {
            return is_sei;
        }

        /**
         * Any string is stored, including null, so readers cannot rely on a fixed set of values.
         */
        public void setIs_sei(String is_sei) {
            this.is_sei = is_sei;
        }

        public String getIssthree() {
            return issthree;
        }

        public void setIssthree(String issthree) {
            this.issthree = issthree;
        }

        public String getPreview() {
            return preview;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public String getBucketname() {
            return bucketname;
        }

        public void setBucketname(String bucketname) {
            this.bucketname = bucketname;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getNumber_pages() {
            return number_pages;
        }

        public void setNumber_pages(String number_pages) {
            this.number_pages = number_pages;
        }

        public String getIs_rht_lft() {
            return is_rht_lft;
        }

        public void setIs_rht_lft(String is_rht_lft) {
            this.is_rht_lft = is_rht_lft;
        }
    }
}
