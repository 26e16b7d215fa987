/*
 * Fits a bitmap inside the view and keeps a crop rectangle, in view coordinates, within that
 * fitted area. resetCropRect recomputes both rectangles whenever the bitmap, size limit or view
 * size changes. Touch events move or resize cropRect, and onDraw dims everything outside it.
 * getCroppedImage maps cropRect back to bitmap pixels. The share fields cap the window size both
 * when it is reset and while it is resized.
 */
package com.evrorex.maglibrary.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted to the view with a crop window over it. Dragging inside the window moves
 * it, dragging a corner resizes it (keeping its shape when the aspect ratio is fixed). The window
 * can be limited to a share of the image's size.
 */
public class CropImageView extends View {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /**
     * Smallest crop side in pixels; it also serves as the touch reach around a corner.
     */
    private static final float MIN_SIZE = 48f;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean fixAspectRatio;
    /**
     * Fractions of the fitted image's width and height that the crop window may take, where 1
     * means the whole image.
     */
    private float maxWidthShare = 1f;
    private float maxHeightShare = 1f;
    private boolean touching;
    /**
     * Index of the corner being dragged (see cornerAt), or -1 when a drag moves the window or does
     * nothing.
     */
    private int dragCorner = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(140, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        guidePaint.setColor(Color.argb(170, 255, 255, 255));
        guidePaint.setStrokeWidth(1f);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // resetCropRect returns early until the view has a size, and onSizeChanged runs it again
        // once it does.
        requestLayout();
        resetCropRect();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
    }

    /**
     * percent 0 means no limit.
     */
    public void setMaxCropPercent(int percent, boolean landscape) {
        // Example: percent 30 gives a 0.3 share of both width and height, or with landscape a 0.3
        // width share and the full height. Any zero or negative percent becomes 1, the whole
        // image.
        float share = percent <= 0 ? 1f : percent / 100f;
        maxWidthShare = share;
        maxHeightShare = landscape ? 1f : share;
        // Resetting discards the user's window, so it starts again at the new maximum size.
        resetCropRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCropRect();
    }

    private void resetCropRect() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Scale that fits the whole bitmap: a 1080x1500 view and a 2000x1000 bitmap give min(0.54,
        // 1.5) = 0.54, a 1080x540 image centred with its top at 480.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        // The window starts at the largest allowed size, centred; with a 0.5 share on that image
        // it is 540x270.
        float cropWidth = width * maxWidthShare;
        float cropHeight = height * maxHeightShare;
        cropRect.set(imageRect.centerX() - cropWidth / 2, imageRect.centerY() - cropHeight / 2,
                imageRect.centerX() + cropWidth / 2, imageRect.centerY() + cropHeight / 2);
        invalidate();
    }

    /**
     * The part of the image inside the crop window, at the image's own resolution.
     */
    public Bitmap getCroppedImage() {
        // A zero-width imageRect means no layout has run yet, so there is no scale to map the
        // window with.
        if (bitmap == null || imageRect.width() == 0) {
            return null;
        }
        // One view pixel equals this many bitmap pixels. The fit keeps the same ratio on both
        // axes, so the width alone is enough. In the example above, 2000/1080 ≈ 1.85, so a window
        // 270 px from the image's left edge starts at bitmap column 500.
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
        // Clamping to the remaining pixels, and to at least 1 below, keeps createBitmap inside the
        // bitmap and away from a zero size when rounding pushes an edge out.
        int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * scale));
        int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * scale));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        // Four bands dim the image outside the window: full-width strips above and below it, then
        // left and right strips limited to the window's height so that no area is dimmed twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect, borderPaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            // With i = 1 and 2, the loop draws lines at one and two thirds of the window in each
            // direction.
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3;
                float y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, guidePaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                dragCorner = cornerAt(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                // Returning true on ACTION_DOWN makes the view receive the MOVE and UP events that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resize(x, y);
                } else if (cropRect.contains(lastX, lastY)) {
                    move(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                dragCorner = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none
    private int cornerAt(float x, float y) {
        // Corners are tested in order, so when the window is small enough for the reaches to
        // overlap, the lower index wins. A hit needs both axes within 48 px, which is a square
        // zone around the corner.
        float reach = MIN_SIZE;
        float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i][0] - x) < reach && Math.abs(corners[i][1] - y) < reach) {
                return i;
            }
        }
        return -1;
    }

    private void move(float dx, float dy) {
        // Clamps the step so the window stops at the image edge instead of the move being dropped:
        // 10 px from the left edge, a step of -30 becomes -10.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    private void resize(float x, float y) {
        // The ratio is taken from the current window, so a fixed-ratio drag keeps whatever shape
        // the window already has.
        float ratio = cropRect.width() / cropRect.height();
        RectF next = new RectF(cropRect);
        if (dragCorner == 0 || dragCorner == 3) {
            next.left = x;
        } else {
            next.right = x;
        }
        if (dragCorner == 0 || dragCorner == 1) {
            next.top = y;
        } else {
            next.bottom = y;
        }
        if (fixAspectRatio) {
            // With a fixed ratio, the width follows the finger and the height is derived from it,
            // anchored to the edge opposite the dragged corner.
            float height = next.width() / ratio;
            if (dragCorner == 0 || dragCorner == 1) {
                next.top = next.bottom - height;
            } else {
                next.bottom = next.top + height;
            }
        }
        // Any out-of-range result rejects the whole step and keeps the old window rather than
        // clamping it. The half-pixel slack lets a window at exactly the maximum size pass despite
        // float rounding.
        if (next.width() < MIN_SIZE || next.height() < MIN_SIZE
                || next.width() > imageRect.width() * maxWidthShare + 0.5f
                || next.height() > imageRect.height() * maxHeightShare + 0.5f
                || !imageRect.contains(next)) {
            return;
        }
        cropRect.set(next);
    }
}
