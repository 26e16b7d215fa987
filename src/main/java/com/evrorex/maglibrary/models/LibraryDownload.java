/*
 * Mutable record tying a magazineId and editionId to a currentMilliTime string. All three are
 * plain strings stored without checks, so a time kept here must be parsed before any numeric
 * comparison.
 */
package com.evrorex.maglibrary.models;

public class LibraryDownload {

    private String magazineId;
    private String editionId;
    private String currentMilliTime;

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getCurrentMilliTime() {
        return currentMilliTime;
    }

    public void setCurrentMilliTime(String currentMilliTime) {
        this.currentMilliTime = currentMilliTime;
    }
}
