package com.evrorex.maglibrary.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the Montserrat-Regular.ttf font from the assets. The font is read once and shared by every instance.
 */
public class EvrorexTextViewMontserrat extends TextView {
    private static Typeface typeface;

    public EvrorexTextViewMontserrat(Context context) {
        super(context);
        init(context);
    }

    public EvrorexTextViewMontserrat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvrorexTextViewMontserrat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "Montserrat-Regular.ttf");
        }
        setTypeface(typeface);
    }
}
