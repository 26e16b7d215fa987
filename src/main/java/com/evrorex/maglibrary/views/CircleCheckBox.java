/*
 * Draws a check box as a circle in its current text colour: an outline ring, plus a disc of half
 * the radius when checked. init removes the platform button and background so only this drawing
 * shows.
 */
package com.evrorex.maglibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box drawn as a circle: an outline when unchecked, a filled disc when checked.
 */
public class CircleCheckBox extends CheckBox {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleCheckBox(Context context) {
        super(context);
        init();
    }

    public CircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The stroke is 2dp and the minimum size is 24dp; at density 2 that is a 4px stroke and a 48px
     * box.
     */
    private void init() {
        setButtonDrawable(null);
        setBackground(null);
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * density);
        setMinWidth((int) (24 * density));
        setMinHeight((int) (24 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke width is subtracted so the ring stays inside the view. A 48px box with a 4px
        // stroke gives a radius of 20 and an inner disc of 10.
        float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int color = getCurrentTextColor();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);
        if (isChecked()) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius / 2f, paint);
        }
    }
}
