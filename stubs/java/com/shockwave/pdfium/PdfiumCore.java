// Stand-in for com.shockwave.pdfium.PdfiumCore (pdfium-android, whose native renderer cannot load
// here), with the app's own additions (the sizes, links, highlights and article areas it keeps
// per page). Documents are read with OpenPDF: page count, page sizes, links, annotations and text
// are the file's own; pages are rendered as plain white bitmaps.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.evrorex.maglibrary.models.Articles;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfiumCore {

    private final int mCurrentDpi;

    private final Map<Integer, PointF> pageSizes = new HashMap<>();
    private final Map<Integer, List<PdfDocument.Link>> portraitPageLinks = new HashMap<>();
    private final Map<Integer, List<PdfDocument.Link>> landscapePageLinks = new HashMap<>();
    private final Map<String, List<PdfDocument.Link>> portraitAdLinks = new HashMap<>();
    private final Map<String, List<PdfDocument.Link>> landscapeAdLinks = new HashMap<>();
    private final Map<String, PointF> portraitAdSizes = new HashMap<>();
    private final Map<String, PointF> landscapeAdSizes = new HashMap<>();
    private final Map<Integer, List<PdfDocument.Link>> portraitHighlights = new HashMap<>();
    private final Map<Integer, List<PdfDocument.Link>> landscapeHighlights = new HashMap<>();
    private final List<Articles> articles = new ArrayList<>();

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    // ---- documents ----

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // The whole file is read into the Java heap from offset 0, leaving the descriptor's shared
        // file position at its end; pdfium hands the descriptor to native code instead.
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        in.getChannel().position(0);
        return open(readAll(in), password, fd);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return open(data, password, null);
    }

    private static PdfDocument open(byte[] data, String password, ParcelFileDescriptor fd) throws IOException {
        try {
            return new PdfDocument(new PdfReader(data, password != null ? password.getBytes("UTF-8") : null), fd);
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            // Errors surface only as IOException; pdfium's own core reports a wrong password as
            // PdfPasswordException, which this stub never throws.
            throw new IOException("cannot open document: " + e.getMessage(), e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public int getPageCount(PdfDocument doc) {
        return doc.reader.getNumberOfPages();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        // The page index itself is the handle and no page is marked opened, where pdfium returns a
        // native page pointer; an index out of range throws IllegalArgumentException here.
        checkPage(doc, pageIndex);
        return pageIndex;
    }

    public long[] openPage(PdfDocument doc, int fromIndex, int toIndex) {
        long[] pages = new long[toIndex - fromIndex + 1];
        for (int i = fromIndex; i <= toIndex; i++) {
            pages[i - fromIndex] = openPage(doc, i);
        }
        return pages;
    }

    public void closeDocument(PdfDocument doc) {
        doc.reader.close();
        if (doc.parcelFileDescriptor != null) {
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void checkPage(PdfDocument doc, int pageIndex) {
        if (!doc.hasPage(pageIndex)) {
            throw new IllegalArgumentException("Page index out of range: " + pageIndex);
        }
    }

    // ---- page sizes and rendering ----

    private static Rectangle pageBox(PdfDocument doc, int index) {
        // Sizes are read for any page in range, opened or not, and an index out of range throws;
        // pdfium's core answers 0 for a page not yet opened.
        checkPage(doc, index);
        return doc.reader.getPageSizeWithRotation(index + 1);
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return (int) pageBox(doc, index).getWidth();
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return (int) pageBox(doc, index).getHeight();
    }

    /** Width in pixels at the screen's density. */
    public int getPageWidth(PdfDocument doc, int index) {
        return (int) (pageBox(doc, index).getWidth() * mCurrentDpi / 72);
    }

    /** Height in pixels at the screen's density. */
    public int getPageHeight(PdfDocument doc, int index) {
        return (int) (pageBox(doc, index).getHeight() * mCurrentDpi / 72);
    }

    /** Paints the page's area of the bitmap as a plain white page. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot) {
        checkPage(doc, pageIndex);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // renderAnnot is ignored and only this rectangle is filled, where pdfium draws the page's
        // content and, when asked, its annotations.
        new Canvas(bitmap).drawRect(startX, startY, startX + drawSizeX, startY + drawSizeY, paint);
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /**
     * Maps a rectangle in page points (origin bottom left) into the area at startX, startY of
     * sizeX by sizeY pixels. The page is taken upright: rotate is 0 wherever the app maps.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotate, RectF coords) {
        Rectangle box = pageBox(doc, pageIndex);
        float scaleX = sizeX / box.getWidth();
        float scaleY = sizeY / box.getHeight();
        float left = startX + (coords.left - box.getLeft()) * scaleX;
        float right = startX + (coords.right - box.getLeft()) * scaleX;
        float top = startY + (box.getTop() - coords.top) * scaleY;
        float bottom = startY + (box.getTop() - coords.bottom) * scaleY;
        return new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
    }

    // ---- text ----

    private static String pageText(PdfDocument doc, int pageIndex) {
        checkPage(doc, pageIndex);
        String text = doc.pageTexts.get(pageIndex);
        if (text == null) {
            try {
                text = new PdfTextExtractor(doc.reader).getTextFromPage(pageIndex + 1);
            } catch (IOException | RuntimeException e) {
                text = "";
            }
            if (text == null) {
                text = "";
            }
            doc.pageTexts.put(pageIndex, text);
        }
        return text;
    }

    public int countCharactersOnPage(PdfDocument doc, int pageIndex) {
        return pageText(doc, pageIndex).length();
    }

    public String extractCharacters(PdfDocument doc, int pageIndex, int charIndex, int charCount) {
        String text = pageText(doc, pageIndex);
        int start = Math.max(0, Math.min(charIndex, text.length()));
        int end = Math.max(start, Math.min(start + charCount, text.length()));
        return text.substring(start, end);
    }

    /**
     * The box of a character, in page points. OpenPDF gives no glyph positions, so the page's text
     * is laid out as an even grid: one row per text line, one column per character of the
     * longest line.
     */
    public RectF measureCharacterBox(PdfDocument doc, int pageIndex, int index) {
        String text = pageText(doc, pageIndex);
        Rectangle box = pageBox(doc, pageIndex);
        String[] lines = text.split("\n", -1);
        int longest = 1;
        for (String line : lines) {
            longest = Math.max(longest, line.length());
        }
        int row = 0;
        int column = 0;
        for (int i = 0; i < index && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                row++;
                column = 0;
            } else {
                column++;
            }
        }
        float cellWidth = box.getWidth() / longest;
        float cellHeight = box.getHeight() / Math.max(1, lines.length);
        float left = box.getLeft() + column * cellWidth;
        float top = box.getTop() - row * cellHeight;
        return new RectF(left, top, left + cellWidth, top - cellHeight);
    }

    // ---- links and annotations ----

    private static PdfArray annotations(PdfDocument doc, int pageIndex) {
        // Links are read for any page in range without openPage; pdfium's getPageLinks returns an
        // empty list for a page not yet opened.
        checkPage(doc, pageIndex);
        PdfDictionary page = doc.reader.getPageN(pageIndex + 1);
        return page == null ? null : page.getAsArray(PdfName.ANNOTS);
    }

    private static Integer destinationPage(PdfDocument doc, PdfObject dest) {
        // Only explicit destination arrays are resolved, so a named destination gives a null page
        // here, where pdfium resolves names through the document.
        PdfObject resolved = PdfReader.getPdfObject(dest);
        if (resolved instanceof PdfArray && ((PdfArray) resolved).size() > 0) {
            PdfObject target = ((PdfArray) resolved).getPdfObject(0);
            for (int i = 1; i <= doc.reader.getNumberOfPages(); i++) {
                if (target != null && target.isIndirect() && target.toString().equals(doc.reader.getPageOrigRef(i).toString())) {
                    return i - 1;
                }
            }
            if (target instanceof PdfNumber) {
                return ((PdfNumber) target).intValue();
            }
        }
        return null;
    }

    /** The link annotations of a page, their bounds in page points. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        PdfArray annots = annotations(doc, pageIndex);
        if (annots == null) {
            return links;
        }
        for (int i = 0; i < annots.size(); i++) {
            PdfDictionary annot = annots.getAsDict(i);
            if (annot == null || !PdfName.LINK.equals(annot.getAsName(PdfName.SUBTYPE))) {
                continue;
            }
            PdfArray rect = annot.getAsArray(PdfName.RECT);
            if (rect == null || rect.size() < 4) {
                continue;
            }
            RectF bounds = new RectF(rect.getAsNumber(0).floatValue(), rect.getAsNumber(3).floatValue(),
                    rect.getAsNumber(2).floatValue(), rect.getAsNumber(1).floatValue());
            String uri = null;
            Integer destPage = null;
            PdfDictionary action = annot.getAsDict(PdfName.A);
            if (action != null) {
                PdfString uriString = action.getAsString(PdfName.URI);
                if (uriString != null) {
                    uri = uriString.toUnicodeString();
                } else if (action.get(PdfName.D) != null) {
                    destPage = destinationPage(doc, action.get(PdfName.D));
                }
            } else if (annot.get(PdfName.DEST) != null) {
                destPage = destinationPage(doc, annot.get(PdfName.DEST));
            }
            links.add(new PdfDocument.Link(bounds, destPage, uri));
        }
        return links;
    }

    /** The first page's links, mapped into a page view of width by height pixels. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int width, int height) {
        List<PdfDocument.Link> mapped = new ArrayList<>();
        for (PdfDocument.Link link : getPageLinks(doc, 0)) {
            mapped.add(new PdfDocument.Link(mapRectToDevice(doc, 0, 0, 0, width, height, 0, link.getBounds()), link.getDestPageIdx(), link.getUri()));
        }
        return mapped;
    }

    /** Whether the page carries rich media (embedded video or audio) annotations. */
    public boolean hasRichMedia(PdfDocument doc, int pageIndex) {
        PdfArray annots = annotations(doc, pageIndex);
        if (annots == null) {
            return false;
        }
        for (int i = 0; i < annots.size(); i++) {
            PdfDictionary annot = annots.getAsDict(i);
            if (annot != null && PdfName.RICHMEDIA.equals(annot.getAsName(PdfName.SUBTYPE))) {
                return true;
            }
        }
        return false;
    }

    // ---- what the reader keeps per page (orientation 1 = portrait, 2 = landscape) ----

    public void setPageSize(int page, PointF size) {
        pageSizes.put(page, size);
    }

    public PointF getPageSize(int page) {
        return pageSizes.get(page);
    }

    public void setPageLinks(int page, List<PdfDocument.Link> links, int orientation) {
        setPageLinks(page, links, orientation == 1);
    }

    public void setPageLinks(int page, List<PdfDocument.Link> links, boolean portrait) {
        (portrait ? portraitPageLinks : landscapePageLinks).put(page, links);
    }

    public List<PdfDocument.Link> getPageLinks(int page, boolean portrait) {
        List<PdfDocument.Link> links = (portrait ? portraitPageLinks : landscapePageLinks).get(page);
        return links != null ? links : new ArrayList<PdfDocument.Link>();
    }

    public void setAdLinks(String adPage, List<PdfDocument.Link> links, int orientation) {
        setAdLinks(adPage, links, orientation == 1);
    }

    public void setAdLinks(String adPage, List<PdfDocument.Link> links, boolean portrait) {
        (portrait ? portraitAdLinks : landscapeAdLinks).put(adPage, links);
    }

    public List<PdfDocument.Link> getAdLinks(String adPage, boolean portrait) {
        List<PdfDocument.Link> links = (portrait ? portraitAdLinks : landscapeAdLinks).get(adPage);
        return links != null ? links : new ArrayList<PdfDocument.Link>();
    }

    public void setAdPortraitSize(String adPage, PointF size) {
        portraitAdSizes.put(adPage, size);
    }

    public void setAdLandscapeSize(String adPage, PointF size) {
        landscapeAdSizes.put(adPage, size);
    }

    public PointF getAdPortraitSize(String adPage) {
        return portraitAdSizes.get(adPage);
    }

    public PointF getAdLandscapeSize(String adPage) {
        return landscapeAdSizes.get(adPage);
    }

    public void setPortraitHighlights(int page, List<PdfDocument.Link> links) {
        portraitHighlights.put(page, links);
    }

    public void setLandscapeHighlights(int page, List<PdfDocument.Link> links) {
        landscapeHighlights.put(page, links);
    }

    public List<PdfDocument.Link> getHighlights(int page, boolean portrait) {
        List<PdfDocument.Link> links = (portrait ? portraitHighlights : landscapeHighlights).get(page);
        return links != null ? links : new ArrayList<PdfDocument.Link>();
    }

    /** Registers an article whose title area (six title coordinates) can be tapped on its page. */
    public void addArticle(Articles article) {
        articles.add(article);
    }

    /**
     * The registered articles on the page (its page number, as the article's pgno), each with its
     * title area set as its rectangle. The title coordinates are x, y, width, height and the page
     * width and height they refer to; the area is scaled to the page size kept for the page.
     */
    public ArrayList<Articles> getArticles(int page, boolean landscape) {
        ArrayList<Articles> onPage = new ArrayList<>();
        for (Articles article : articles) {
            if (!String.valueOf(page).equals(article.getPgno())) {
                continue;
            }
            String[] coords = article.getTitleCoords().split(",");
            float x = Float.parseFloat(coords[0].trim());
            float y = Float.parseFloat(coords[1].trim());
            float width = Float.parseFloat(coords[2].trim());
            float height = Float.parseFloat(coords[3].trim());
            float pageWidth = Float.parseFloat(coords[4].trim());
            float pageHeight = Float.parseFloat(coords[5].trim());
            PointF size = pageSizes.get(page);
            float scaleX = size != null && pageWidth > 0 ? size.x / pageWidth : 1;
            float scaleY = size != null && pageHeight > 0 ? size.y / pageHeight : 1;
            article.setCoOrdinatesRect(new RectF(x * scaleX, y * scaleY, (x + width) * scaleX, (y + height) * scaleY));
            onPage.add(article);
        }
        return onPage;
    }

    /** Drops the registered article areas (EzRead turned off). */
    public void clearArticleHighlights() {
        articles.clear();
    }
}
