package com.evrorex.maglibrary.pdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;

import com.evrorex.maglibrary.models.AdvertisementCampignTrack;
import com.evrorex.maglibrary.models.Interactive;
import com.evrorex.maglibrary.models.PageLink;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.util.List;
import java.util.UUID;

/**
 * An advertisement page rendered from the campaign's PDF. It keeps the campaign's tracking data:
 * one session per time the ad is put on a page, counting how often it was shown in full.
 */
public class AdPDFPageView extends AdPageView {

    private final PdfiumCore pdfCore;
    private final String campaignId;
    private final Interactive interactive;
    private String imagePath;
    private String imageName;
    private String session;
    private int shownCount;

    public AdPDFPageView(Context context, PdfiumCore pdfCore, Point parentSize, String quality, String campaignId,
                         Interactive interactive) {
        super(context, pdfCore, parentSize, quality, interactive);
        this.pdfCore = pdfCore;
        this.campaignId = campaignId;
        this.interactive = interactive;
    }

    @Override
    protected void onCacheLoading() {
    }

    @Override
    public void setPageTempImage(String path, String name) {
        imagePath = path;
        imageName = name;
        session = UUID.randomUUID().toString();
        shownCount = 0;
        super.setPageTempImage(path, name);
    }

    // Reloads the ad's image, for example once its files finished downloading.
    public void refreshImage() {
        if (imagePath != null) {
            super.setPageTempImage(imagePath, imageName);
        }
    }

    public void showFullAd() {
        shownCount++;
        loadCachedPage();
    }

    public void loadAdHighQuality(boolean forceNextRender) {
        renderVisible(forceNextRender);
    }

    public void release() {
        clearFullPage();
        clearRender();
    }

    // The tracking data of the ad as shown so far; null before it was shown.
    public AdvertisementCampignTrack getCampaignTrack() {
        if (session == null || interactive == null || shownCount == 0) {
            return null;
        }
        return new AdvertisementCampignTrack(interactive, session, shownCount);
    }

    public AdvertisementCampignTrack getAdTrack() {
        return getCampaignTrack();
    }

    // The ad link under a point of the reader, or null.
    public PageLink getLinkAt(float x, float y) {
        if (pdfCore == null || pageSize == null || pageSize.x <= 0) {
            return null;
        }
        PDFActivity activity = (PDFActivity) getContext();
        boolean portrait = activity.viewMode == 1 || (activity.viewMode == 2 && activity.isDoublePage);
        float zoom = (float) getWidth() / pageSize.x;
        float px = (x - getLeft()) / zoom;
        float py = (y - getTop()) / zoom;
        if (!portrait) {
            // In the two-page layout the ad's links sit one page width to the right.
            px -= pageSize.x;
        }
        List<PdfDocument.Link> links = pdfCore.getAdLinks(campaignId, portrait);
        if (links == null) {
            return null;
        }
        for (PdfDocument.Link link : links) {
            RectF bounds = link.getBounds();
            if (bounds != null && link.getUri() != null && bounds.contains(px, py)) {
                return new PageLink(link.getUri(), interactive);
            }
        }
        return null;
    }
}
