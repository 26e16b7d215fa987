/*
 * Mutable record of a magazineId with a loadedCount and an updatedTime, all strings; a count
 * stored as "3" must be parsed before adding to it, and null means it was never set.
 */
package com.evrorex.maglibrary.models;

public class IssueArticleDetails {

    private String magazineId;
    private String loadedCount;
    private String updatedTime;

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public String getLoadedCount() {
        return loadedCount;
    }

    public void setLoadedCount(String loadedCount) {
        this.loadedCount = loadedCount;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }
}
