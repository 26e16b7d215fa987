/*
 * Mutable record of nine strings: mid, eid, mn, en, issue image, download type and percentage,
 * last-read time and publish date. Its natural order, which sorts such as Collections.sort use,
 * compares the last-read time as a number.
 */
package com.evrorex.maglibrary.models;

public class OnMyDevice implements Comparable<OnMyDevice> {

    private String mid;
    private String eid;
    private String mn;
    private String en;
    private String issueImage;
    private String downloadType;
    private String downloadPercentage;
    /**
     * Must be null, empty or a decimal long, because compareTo parses it; any other text makes
     * sorting throw NumberFormatException.
     */
    private String lastReadMilliSec;
    private String editionPublishedDate;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getIssueImage() {
        return issueImage;
    }

    public void setIssueImage(String issueImage) {
        this.issueImage = issueImage;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public String getLastReadMilliSec() {
        return lastReadMilliSec;
    }

    public void setLastReadMilliSec(String lastReadMilliSec) {
        this.lastReadMilliSec = lastReadMilliSec;
    }

    public String getEditionPublishedDate() {
        return editionPublishedDate;
    }

    public void setEditionPublishedDate(String editionPublishedDate) {
        this.editionPublishedDate = editionPublishedDate;
    }

    // Most recently read first.
    @Override
    public int compareTo(OnMyDevice other) {
        // The arguments are swapped, other before this, to reverse the usual order: this "2000"
        // against other "1000" gives Long.compare(1000, 2000), which is negative, so this sorts
        // first.
        return Long.compare(toMillis(other.lastReadMilliSec), toMillis(lastReadMilliSec));
    }

    /**
     * Null and empty both count as 0, so items with no time sort after any item with a positive
     * time.
     */
    private static long toMillis(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        return Long.parseLong(value);
    }
}
