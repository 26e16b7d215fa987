/*
 * Pairs a bitmap with a rotation angle in degrees and works out the size the image takes up once
 * rotated, plus a Matrix that draws it rotated inside that size. isSwapped decides whether width
 * and height trade places, and the display-size getters and getRotationMatrix all build on it.
 * After recycle the bitmap is gone and both display sizes report 0.
 */
package com.evrorex.maglibrary.clipping;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotatableBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatableBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        // Only the constructor brings the angle into range (450 becomes 90); setRotation stores
        // its value unchanged.
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getDisplayHeight() {
        if (this.bitmap == null) {
            return 0;
        }

        if (isSwapped()) {
            return bitmap.getWidth();
        } else {
            return bitmap.getHeight();
        }
    }

    public Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if (this.bitmap != null && this.rotation != 0) {
            // Moves the bitmap centre to the origin, rotates it there, then moves it to the centre
            // of the rotated box; a 200x100 bitmap at 90 degrees shifts by (-100,-50) and then by
            // (50,100).
            matrix.preTranslate(-(this.bitmap.getWidth() / 2), -(this.bitmap.getHeight() / 2));
            matrix.postRotate((float) this.rotation);
            matrix.postTranslate((float) (this.getDisplayWidth() / 2),
                    (float) (this.getDisplayHeight() / 2));
        }
        return matrix;
    }

    public int getRotation() {
        return rotation;
    }

    public int getDisplayWidth() {
        if (this.bitmap == null) {
            return 0;
        }

        if (isSwapped()) {
            return bitmap.getHeight();
        } else {
            return bitmap.getWidth();
        }
    }

    public boolean isSwapped() {
        // True for odd multiples of 90: 90 and 270 give quotients 1 and 3 and swap, while 180
        // gives 2 and does not.
        return rotation / 90 % 2 != 0;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
