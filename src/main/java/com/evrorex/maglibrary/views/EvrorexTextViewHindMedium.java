package com.evrorex.maglibrary.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the Hind-Medium.ttf font from the assets. The font is read once and shared by every instance.
 */
public class EvrorexTextViewHindMedium extends TextView {
    private static Typeface typeface;

    public EvrorexTextViewHindMedium(Context context) {
        super(context);
        init(context);
    }

    public EvrorexTextViewHindMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvrorexTextViewHindMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "Hind-Medium.ttf");
        }
        setTypeface(typeface);
    }
}
