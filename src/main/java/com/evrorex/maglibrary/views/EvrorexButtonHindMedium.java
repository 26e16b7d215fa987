package com.evrorex.maglibrary.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn in the Hind-Medium.ttf font from the assets. The font is read once and shared by every instance.
 */
public class EvrorexButtonHindMedium extends Button {
    private static Typeface typeface;

    public EvrorexButtonHindMedium(Context context) {
        super(context);
        init(context);
    }

    public EvrorexButtonHindMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvrorexButtonHindMedium(Context context, AttributeSet attrs, int defStyleAttr) {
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
