/*
 * Adds an extension that makes a drag on the pager start only after a longer finger movement.
 */
package com.evrorex.maglibrary

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

// Multiplies the touch slop of the pager's inner RecyclerView, reached via reflection
fun ViewPager2.scaleTouchSlop(factor: Int) {
    // Reading private fields by reflection throws if the fields are missing.
    val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
    recyclerViewField.isAccessible = true
    val recyclerView = recyclerViewField.get(this) as RecyclerView

    val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    touchSlopField.isAccessible = true
    val currentTouchSlop = touchSlopField.get(recyclerView) as Int
    // A factor of 2 turns a slop of 8 px into 16, and repeated calls compound.
    touchSlopField.set(recyclerView, currentTouchSlop * factor)
}
