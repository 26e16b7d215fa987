package com.evrorex.maglibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Cover image view. Its callers size it through layout params, so it adds nothing to ImageView.
 */
public class MImageView2 extends ImageView {

    public MImageView2(Context context) {
        super(context);
    }

    public MImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
