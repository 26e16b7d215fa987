/*
 * Holds one page of a search response as decoded by Gson: each field is bound to the JSON key in
 * its @SerializedName, and @Expose marks it for a Gson instance that requires that annotation. The
 * response carries a list of Hit objects plus paging numbers (page, nbPages, total), the echoed
 * query and took. The getters and setters read and write fields directly with no checks.
 */
package com.evrorex.maglibrary.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class DiscoverResponse {

    /**
     * Stays null when the JSON has no hits key, so callers must check before iterating.
     */
    @SerializedName("hits")
    @Expose
    private List<Hit> hits = null;
    @SerializedName("nbPages")
    @Expose
    private int nbPages;
    @SerializedName("page")
    @Expose
    private int page;
    @SerializedName("query")
    @Expose
    private String query;
    @SerializedName("took")
    @Expose
    private int took;
    @SerializedName("total")
    @Expose
    private int total;

    public List<Hit> getHits() {
        return hits;
    }

    public int getNbPages() {
        return nbPages;
    }

    public int getPage() {
        return page;
    }

    public String getQuery() {
        return query;
    }

    public int getTook() {
        return took;
    }

    public int getTotal() {
        return total;
    }

    public void setHits(List<Hit> hits) {
        this.hits = hits;
    }

    public void setNbPages(int nbPages) {
        this.nbPages = nbPages;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setTook(int took) {
        this.took = took;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
