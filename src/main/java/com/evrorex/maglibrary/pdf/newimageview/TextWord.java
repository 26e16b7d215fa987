package com.evrorex.maglibrary.pdf.newimageview;

import android.graphics.RectF;

/**
 * A word of a page's text: its characters joined, and the box that holds them all.
 */
public class TextWord extends RectF {

    public String text;

    public TextWord() {
        super();
        text = "";
    }

    public void add(TextChar tc) {
        union(tc);
        text = text + tc.character;
    }
}
