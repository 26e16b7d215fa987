/*
 * Mutable image record with a source, text, original width and height as floats, and a placed
 * flag. The no-argument constructor leaves the strings null, the sizes at 0.0 and placed false,
 * while the full constructor sets all five; placed is set only there, as no accessor for it is
 * declared.
 */
package com.evrorex.maglibrary.models;

public class ImageModel {

    private String src;
    private String text;
    private float owidth;
    private float oheight;
    private boolean placed;

    public ImageModel() {
    }

    public ImageModel(String src, String text, float owidth, float oheight, boolean placed) {
        this.src = src;
        this.text = text;
        this.owidth = owidth;
        this.oheight = oheight;
        this.placed = placed;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getOwidth() {
        return owidth;
    }

    public void setOwidth(float owidth) {
        this.owidth = owidth;
    }

    public float getOheight() {
        return oheight;
    }

    public void setOheight(float oheight) {
        this.oheight = oheight;
    }
}
