/*
 * Holds a user's profile and account settings as fourteen strings, each with a plain getter and
 * setter. Flags such as isFBUser and isPublisher are strings rather than booleans, so callers
 * compare their text. toString prints only seven of the fields, leaving out the name, email,
 * image, ageBlock, fb_graphid, gender and year. No value is checked or parsed here, and unset
 * fields read as null.
 */
package com.evrorex.maglibrary.models;

public class UserDetails {

    private String userID;
    private String uuID;
    private String usrFName;
    private String usrEmail;
    private String usrImg;
    private String country_Code;
    private String storeID;
    private String ageRating;
    private String ageBlock;
    /**
     * Like isPublisher, a string flag rather than a boolean.
     */
    private String isFBUser;
    private String fb_graphid;
    private String isPublisher;
    private String gender;
    private String year;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUuID() {
        return uuID;
    }

    public void setUuID(String uuID) {
        this.uuID = uuID;
    }

    public String getUsrFName() {
        return usrFName;
    }

    public void setUsrFName(String usrFName) {
        this.usrFName = usrFName;
    }

    public String getUsrEmail() {
        return usrEmail;
    }

    public void setUsrEmail(String usrEmail) {
        this.usrEmail = usrEmail;
    }

    public String getUsrImg() {
        return usrImg;
    }

    public void setUsrImg(String usrImg) {
        this.usrImg = usrImg;
    }

    public String getCountry_Code() {
        return country_Code;
    }

    public void setCountry_Code(String country_Code) {
        this.country_Code = country_Code;
    }

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public String getAgeBlock() {
        return ageBlock;
    }

    public void setAgeBlock(String ageBlock) {
        this.ageBlock = ageBlock;
    }

    public String getIsFBUser() {
        return isFBUser;
    }

    public void setIsFBUser(String isFBUser) {
        this.isFBUser = isFBUser;
    }

    public String getFb_graphid() {
        return fb_graphid;
    }

    public void setFb_graphid(String fb_graphid) {
        this.fb_graphid = fb_graphid;
    }

    public String getIsPublisher() {
        return isPublisher;
    }

    public void setIsPublisher(String isPublisher) {
        this.isPublisher = isPublisher;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Prints userID, uuID, country_Code, storeID, ageRating, isFBUser and isPublisher only; a null
     * field prints as "null". Fields added later do not appear in the output unless they are added
     * to this line.
     */
    @Override
    public String toString() {
        return "UserDetails{userID=" + userID + ", uuID=" + uuID + ", country_Code=" + country_Code
                + ", storeID=" + storeID + ", ageRating=" + ageRating + ", isFBUser=" + isFBUser
                + ", isPublisher=" + isPublisher + "}";
    }
}
