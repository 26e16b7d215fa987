package pdf.pages;

import android.graphics.Bitmap;

/**
 * Holds a single Bitmap; access is synchronized.
 */
public class BitmapHolder {

    /**
     * Null until setBitmap is called, so callers must handle a null result.
     */
    private Bitmap bitmap = null;

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
