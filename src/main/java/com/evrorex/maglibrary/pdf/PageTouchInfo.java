/*
 * Plain holder that pairs an anchor point and page bounds with a BitmapHolder and a flag saying
 * whether the anchor point is highlighted; every field is public and mutable.
 */
package com.evrorex.maglibrary.pdf;

import android.graphics.Point;
import android.graphics.Rect;

import pdf.pages.BitmapHolder;

class PageTouchInfo {

    public Point anchorPoint;
    public Rect bounds;
    public BitmapHolder listener;
    public boolean highlighted;

    public PageTouchInfo(Point anchor, Rect pageBounds, BitmapHolder bitmapHolder,boolean isHighlightedAnchorPoint) {
        this.listener = bitmapHolder;
        this.anchorPoint = anchor;
        this.bounds = pageBounds;
        this.highlighted = isHighlightedAnchorPoint;
    }
}
