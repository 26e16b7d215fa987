/*
 * Mutable record of one entry in MagDataResponse's hits: objectID, magazine name, two image paths,
 * issueId, isGold and ageRat, all held as strings and stored by the setters without checks.
 */
package com.evrorex.maglibrary.models;

public class MagData {

    private String objectID;
    private String magName;
    private String imgPath;
    /**
     * Kept apart from imgPath; neither getter falls back to the other, so a caller choosing
     * between them checks for null or empty itself.
     */
    private String new_imgPath;
    private String issueId;
    /**
     * A string, not a boolean, so its readers decide which texts count as set.
     */
    private String isGold;
    private String ageRat;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getMagName() {
        return magName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getNew_imgPath() {
        return new_imgPath;
    }

    public void setNew_imgPath(String new_imgPath) {
        this.new_imgPath = new_imgPath;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getIsGold() {
        return isGold;
    }

    public void setIsGold(String isGold) {
        this.isGold = isGold;
    }

    public String getAgeRat() {
        return ageRat;
    }

    public void setAgeRat(String ageRat) {
        this.ageRat = ageRat;
    }
}
