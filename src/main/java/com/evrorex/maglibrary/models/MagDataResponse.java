/*
 * One page of results: the hits list, the page and nbPages ints, and a Fact object grouping
 * collection, category and language lists. Only hits has a setter, so callers can swap the list
 * but not the paging numbers.
 */
package com.evrorex.maglibrary.models;

import java.util.List;

public class MagDataResponse {

    private List<MagData> hits;
    private int page;
    private int nbPages;
    private Fact fact;

    public List<MagData> getHits() {
        return hits;
    }

    public void setHits(List<MagData> hits) {
        this.hits = hits;
    }

    public int getPage() {
        return page;
    }

    public int getNbPages() {
        return nbPages;
    }

    public Fact getFact() {
        return fact;
    }

    /**
     * Static nested, so a Fact needs no outer response instance; its three lists have no setters.
     */
    public static class Fact {
        private List<CollectionsData> collections;
        private List<CatData> cat;
        private List<LangData> lang;

        public List<CollectionsData> getCollections() {
            return collections;
        }

        public List<CatData> getCat() {
            return cat;
        }

        public List<LangData> getLang() {
            return lang;
        }
    }
}
