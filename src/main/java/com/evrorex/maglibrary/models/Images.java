package com.evrorex.maglibrary.models;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Stores the given url and Rect lists, an index and text exactly as passed, keeping the list
 * references rather than copies; no accessors are declared.
 */
public class Images {

    private ArrayList<String> urls;
    private ArrayList<Rect> rects;
    private int index;
    private String text;

    public Images(ArrayList<String> urls, ArrayList<Rect> rects, int index, String text) {
        this.urls = urls;
        this.rects = rects;
        this.index = index;
        this.text = text;
    }
}
