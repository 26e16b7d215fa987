package com.evrorex.maglibrary.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner whose bar colour can be set from code.
 */
public class MProgress extends ProgressBar {

    public MProgress(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public MProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public MProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    /**
     * Takes a colour value, not a colour resource id.
     */
    public void setBarColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
