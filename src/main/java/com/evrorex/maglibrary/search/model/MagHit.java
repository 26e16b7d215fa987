/*
 * One magazine hit: its name, image path, object ID and gold flag, each with a getter and a
 * setter.
 */
package com.evrorex.maglibrary.search.model;

public class MagHit {

    private String magName;
    private String imgPath;
    private String objectID;
    /**
     * Held as an int, and it stays 0 when never set.
     */
    private int isGold;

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

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public int getIsGold() {
        return isGold;
    }

    public void setIsGold(int isGold) {
        this.isGold = isGold;
    }
}
