/*
 * compose sizes the card from the clip and the screen density, and store writes any bitmap to a
 * file, reporting failure as false rather than throwing.
 */
package com.evrorex.maglibrary.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Puts a clipped page region on a white card with the magazine name and article title below it,
// and writes the card as a JPEG.
public class ClipImageSaver {

    private final float density;

    public ClipImageSaver(Activity activity) {
        density = activity.getResources().getDisplayMetrics().density;
    }

    public Bitmap compose(Bitmap clip, String magazineName, String articleTitle) {
        // All sizes scale with density: at density 2 the padding is 24 px, titles 32 px and names
        // 26 px.
        int padding = Math.round(12 * density);
        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(16 * density);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(Color.DKGRAY);
        namePaint.setTextSize(13 * density);
        // One text line is the title size plus half the padding, 32 + 12 = 44 px at density 2, and
        // the card reserves two such lines under the clip.
        float lineHeight = titlePaint.getTextSize() + padding / 2f;
        int width = clip.getWidth() + 2 * padding;
        int height = clip.getHeight() + 2 * padding + Math.round(2 * lineHeight);
        Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(clip, padding, padding, null);
        // drawText takes a baseline, so the title sits one line below the clip's bottom edge and
        // the name one line lower; a null text leaves its line blank.
        float y = clip.getHeight() + padding + lineHeight;
        if (articleTitle != null) {
            canvas.drawText(articleTitle, padding, y, titlePaint);
        }
        if (magazineName != null) {
            canvas.drawText(magazineName, padding, y + lineHeight, namePaint);
        }
        return card;
    }

    /** Returns false, after logging, when the image could not be written. */
    public boolean store(Bitmap image, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress reports failure by returning false, which is turned into an IOException so
            // it takes the same logged false path as stream errors.
            if (!image.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Could not write image to " + file);
            }
            return true;
        } catch (IOException e) {
            ErrorLogger.log(e);
            return false;
        }
    }
}
