/*
 * Draws a dimmed layer over the whole view with one transparent 40dp circle punched out at a given
 * point, and stays hidden until setCenter shows it.
 */
package com.evrorex.maglibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the screen and leaves a clear circle around a point, to point the user at one control.
 */
public class CircleOverlayView extends View {

    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showing;
    private float centerX;
    private float centerY;

    public CircleOverlayView(Context context) {
        this(context, null);
    }

    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(180, 0, 0, 0));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The software layer makes the CLEAR paint erase this view's own pixels to transparent, so
        // the screen below shows through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setVisibility(GONE);
    }

    /**
     * x and y are pixels in this view's own coordinates. Passing show as false hides the view and
     * makes onDraw skip drawing.
     */
    public void setCenter(boolean show, float x, float y) {
        showing = show;
        centerX = x;
        centerY = y;
        setVisibility(show ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showing) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        // Converts 40dp to pixels: at density 3.0 the hole has a 120 px radius.
        float radius = getResources().getDisplayMetrics().density * 40;
        canvas.drawCircle(centerX, centerY, radius, clearPaint);
    }
}
