/*
 * Makes a Gallery step exactly one item per fling: the fling's direction is turned into a left or
 * right D-pad key press, and Gallery's own momentum scrolling is skipped. The parent ViewGroup
 * passed in is only stored.
 */
package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

@SuppressLint("ClickableViewAccessibility")
public class GalleryCustom extends Gallery {

	private ViewGroup parentGroup;

	public GalleryCustom (Context context, AttributeSet attrs, ViewGroup parent) {
		super(context, attrs);
		this.parentGroup = parent;
	}
	
	/**
	 * Check for swipe right
	 */
	private boolean isSwipeRight (MotionEvent prev, MotionEvent current) {
		// Only the horizontal positions are compared; equal x values count as not a right swipe.
		if (current.getX() > prev.getX()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * fling handler, moves one item per fling
	 */
	@Override
	public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float vX,
			float vY) {
		boolean isRightSwipe = isSwipeRight(startEvent, endEvent);
		// A rightward swipe maps to DPAD_LEFT and any other to DPAD_RIGHT; super.onFling is not
		// called and true is returned, so the fling is consumed.
		int key = (isRightSwipe ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
        onKeyDown(key, null);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
