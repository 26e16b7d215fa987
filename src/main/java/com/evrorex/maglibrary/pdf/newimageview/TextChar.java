package com.evrorex.maglibrary.pdf.newimageview;

import android.graphics.RectF;

/**
 * One character of a page's text with its box in view coordinates.
 */
public class TextChar extends RectF {

    public char character;

    public TextChar(float left, float top, float right, float bottom, char character) {
        super(left, top, right, bottom);
        this.character = character;
    }
}
