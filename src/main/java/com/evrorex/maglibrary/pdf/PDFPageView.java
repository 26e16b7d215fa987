package com.evrorex.maglibrary.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.List;

import pdf.pages.BitmapHolder;

/**
 * A page view over the rendered page cache. The adapter hands it the cache folder and the
 * reading direction; the page links come from what pdfium stored while the page was rendered.
 */
public class PDFPageView extends PageView {

    // The page image shown, the same holder the clipping and sharing code reads.
    public BitmapHolder imageHolder;
    private final String storagePath;
    private final String cacheDir;

    public PDFPageView(Context context, PdfiumCore pdfCore, Point parentSize, String pdfKey, String pdfPath,
                       String documentName, String layoutMode, int pageOffset, boolean fitToWidth) {
        super(context, pdfCore, parentSize);
        this.storagePath = pdfPath;
        this.cacheDir = documentName;
        this.pageOffset = pageOffset;
        imageHolder = bitmapHolder;
    }

    @Override
    protected Bitmap loadPageImage(int page) {
        return decodeCachedPage(new File(cacheDir, "" + page));
    }

    public void setPage(int page) {
        pageNumber = page;
    }

    public int getPage() {
        return pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPagePosition() {
        return position;
    }

    // The link under a point of the reader: its target and the one-based page it is on, or null.
    public String[] getLinkAt(float x, float y) {
        if (pdfCore == null || pageSize.x <= 0 || pageSize.y <= 0) {
            return null;
        }
        float zoom = (float) getWidth() / pageSize.x;
        float px = (x - getLeft()) / zoom;
        float py = (y - getTop()) / zoom;
        int page = pageNumber;
        float offsetX = 0;
        if (isTwoPageLayout()) {
            float half = pageSize.x / 2f;
            if (spreadPosition == 0) {
                offsetX = half;
            } else if (spreadPosition == 1 && px >= half) {
                offsetX = half;
                page = "1".equals(activity.direction) ? pageNumber : pageNumber + 1;
            } else if (spreadPosition == 1 && "1".equals(activity.direction)) {
                page = pageNumber + 1;
            }
        }
        List<PdfDocument.Link> links = pdfCore.getPageLinks(page, activity.viewMode == 1);
        if (links == null) {
            return null;
        }
        for (PdfDocument.Link link : links) {
            RectF bounds = link.getBounds();
            if (bounds != null && link.getUri() != null && bounds.contains(px - offsetX, py)) {
                return new String[]{link.getUri(), String.valueOf(page + 1)};
            }
        }
        return null;
    }
}
