/*
 * A holder of twelve string fields, each returned unchanged by its own getter, with no setters and
 * no constructor arguments. Fields that look numeric or like flags, such as ageRating, ageBlocked,
 * is_publisher and isConsert, are still plain text, so any parsing or comparison is left to
 * callers. Any field not filled in reads null.
 */
package com.evrorex.maglibrary.loginnew.model;

public class UserNew {

    private String status;
    private String userId;
    private String uuid;
    private String email;
    private String libraryId;
    private String token;
    private String is_publisher;
    private String isConsert;
    private String consertDet;
    private String ageRating;
    private String ageBlocked;
    private String reason;

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        return email;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public String getToken() {
        return token;
    }

    public String getIs_publisher() {
        return is_publisher;
    }

    public String getIsConsert() {
        return isConsert;
    }

    public String getConsertDet() {
        return consertDet;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public String getAgeBlocked() {
        return ageBlocked;
    }

    public String getReason() {
        return reason;
    }
}
