/*
 * One page of magazine hits with the page number and the count of pages, all read-only.
 */
package com.evrorex.maglibrary.search.model;

import java.util.List;

public class MagResponse {

    private List<MagHit> hits;
    private int nbPages;
    private int page;

    public List<MagHit> getHits() {
        return hits;
    }

    public int getNbPages() {
        return nbPages;
    }

    public int getPage() {
        return page;
    }
}
