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
 * The first-time hint over an article: dims the screen and leaves a clear circle around the
 * tool the hint is about, the count scaling its size. A negative coordinate means the centre
 * of the view.
 */
public class ArticleOverlay extends View {

    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleCount = 1;
    private float centerX = -1;
    private float centerY = -1;

    public ArticleOverlay(Context context) {
        this(context, null);
    }

    public ArticleOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(180, 0, 0, 0));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setCenter(int count, float x, float y) {
        circleCount = count;
        centerX = x;
        centerY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        float x = centerX < 0 ? getWidth() / 2f : centerX;
        float y = centerY < 0 ? getHeight() / 2f : centerY;
        float radius = getResources().getDisplayMetrics().density * 40;
        canvas.drawCircle(x, y, radius * circleCount, clearPaint);
    }
}
