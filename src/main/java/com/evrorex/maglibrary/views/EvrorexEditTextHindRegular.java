package com.evrorex.maglibrary.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn in the Hind-Regular.ttf font from the assets. The font is read once and shared by every instance.
 */
public class EvrorexEditTextHindRegular extends EditText {
    private static Typeface typeface;

    public EvrorexEditTextHindRegular(Context context) {
        super(context);
        init(context);
    }

    public EvrorexEditTextHindRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvrorexEditTextHindRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "Hind-Regular.ttf");
        }
        setTypeface(typeface);
    }
}
