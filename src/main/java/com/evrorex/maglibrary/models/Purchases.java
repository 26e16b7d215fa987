/*
 * A plain holder of a magazine's id, name and image path, all strings. Each field has a getter and
 * a setter, and any field never set reads as null.
 */
package com.evrorex.maglibrary.models;

public class Purchases {

    private String magId;
    private String magName;
    private String imagePath;

    public String getMagId() {
        return magId;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public String getMagName() {
        return magName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
