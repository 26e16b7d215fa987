// Stand-in for com.shockwave.pdfium.PdfDocument (pdfium-android, whose native renderer cannot load
// here): an open PDF, read with OpenPDF.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.lowagie.text.pdf.PdfReader;

import java.util.HashMap;
import java.util.Map;

public class PdfDocument {

    public static class Link {

        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }

        public RectF getBounds() {
            return bounds;
        }
    }

    final PdfReader reader;
    final ParcelFileDescriptor parcelFileDescriptor;
    final Map<Integer, String> pageTexts = new HashMap<>();

    PdfDocument(PdfReader reader, ParcelFileDescriptor parcelFileDescriptor) {
        this.reader = reader;
        this.parcelFileDescriptor = parcelFileDescriptor;
    }

    /**
     * True for any index within the page count, opened or not; pdfium's own document answers true
     * only for pages already opened with openPage.
     */
    public boolean hasPage(int index) {
        return index >= 0 && index < reader.getNumberOfPages();
    }
}
