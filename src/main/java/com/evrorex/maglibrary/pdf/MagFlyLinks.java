/*
 * Ties a rectangle to the BookInfo it leads to; minX to maxY copy the constructor's corners and do
 * not follow later changes to the RectF fields.
 */
package com.evrorex.maglibrary.pdf;

import android.graphics.RectF;

import pdf.pages.BookInfo;

public class MagFlyLinks extends RectF  {
	
	public BookInfo target;
	public float minX,minY,maxX,maxY;
	public MagFlyLinks(float left, float top, float right, float bottom,BookInfo target) {
		super(left, top, right, bottom);
		this.target = target;
		this.minX = left;
		this.minY = top;
		this.maxX = right;
		this.maxY = bottom;
	}
	
	public BookInfo getTarget() {
		return this.target;
	}

}
