/*
 * Builds the end-of-preview page as a vertical stack: a cover image that takes all spare height, a
 * message, a read button and, when enabled, a subscribe button. Both buttons call back into the
 * hosting PDFActivity, so this view can only be built with that activity as its context. The width
 * and height given at construction are kept for measuring, where they apply only when the parent
 * leaves the size open.
 */
package com.evrorex.maglibrary.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * The page after the last preview page: the issue's cover with a button to read the whole issue
 * and, when subscriptions are offered, one to subscribe. In the two-page layout it fills the half
 * beside the last preview page.
 */
public class SubscribeViewLayout extends LinearLayout {

    /**
     * Half the given width in the two-page layout, else the full width: 1080 with halfPage gives
     * 540.
     */
    private final int viewWidth;
    private final int viewHeight;

    /**
     * The reader passes the magazine id, the issue id and its gold flag, then the cover image's
     * path without its "_1" thumbnail suffix and the magazine name.
     */
    public SubscribeViewLayout(Context context, String magazineId, String issueId, final String isGold,
                               boolean halfPage, boolean subscribeEnabled, int width, int height,
                               String coverPath, String magazineName) {
        super(context);
        this.viewWidth = halfPage ? width / 2 : width;
        this.viewHeight = height;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // Sixteen density-independent pixels in screen pixels, used around the whole view and
        // above and below the message: at density 2.0 this is 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = loadCover(coverPath);
        // With no bitmap the image view stays empty but still takes its share of the height.
        if (bitmap != null) {
            cover.setImageBitmap(bitmap);
        }
        // Height 0 with weight 1 lets the cover take whatever height the message and buttons
        // leave, scaled to fit without cropping.
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        TextView message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.BLACK);
        message.setTextSize(16);
        message.setText(magazineName != null && !magazineName.isEmpty()
                ? "You have reached the end of the preview of " + magazineName + "."
                : "You have reached the end of the preview.");
        message.setPadding(0, padding, 0, padding);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The cast throws ClassCastException if the context is not a PDFActivity.
        final PDFActivity activity = (PDFActivity) context;
        Button read = new Button(context);
        read.setText("Read the full issue");
        read.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onReadClicked();
            }
        });
        addView(read, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (subscribeEnabled) {
            Button subscribe = new Button(context);
            subscribe.setText("Subscribe");
            subscribe.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null gold flag is passed on as "0".
                    activity.showSubscriptionDialog(isGold != null ? isGold : "0");
                }
            });
            addView(subscribe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    // The cover thumbnail if it is there, else the cached cover page.
    private static Bitmap loadCover(String coverPath) {
        // No path means no cover, so the image view is left empty.
        if (coverPath == null) {
            return null;
        }
        String path = coverPath.startsWith("file://") ? coverPath.substring("file://".length()) : coverPath;
        Bitmap thumbnail = BitmapFactory.decodeFile(path + "_1");
        return thumbnail != null ? thumbnail : PageView.decodeCachedPage(new File(path));
    }

    /**
     * Uses the size kept at construction only for an unspecified measure spec, else the size the
     * parent offers, and then measures the children against that size as exact.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? viewWidth
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? viewHeight
                : MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY | height);
    }
}
