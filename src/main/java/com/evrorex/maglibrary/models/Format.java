/*
 * Read-only set of eight strings describing a format, among them formatType, bucketname, path and
 * numberPages. No setters exist, so every value is null until filled from outside, and fields
 * named like flags, such as isSei and isRhtLft, are text rather than booleans.
 */
package com.evrorex.maglibrary.models;

public class Format {

    private String formatType;
    private String isSei;
    private String issthree;
    private String preview;
    private String bucketname;
    private String path;
    private String numberPages;
    private String isRhtLft;

    public String getFormatType() {
        return formatType;
    }

    public String getIsSei() {
        return isSei;
    }

    public String getIssthree() {
        return issthree;
    }

    public String getPreview() {
        return preview;
    }

    public String getBucketname() {
        return bucketname;
    }

    public String getPath() {
        return path;
    }

    public String getNumberPages() {
        return numberPages;
    }

    public String getIsRhtLft() {
        return isRhtLft;
    }
}
