/*
 * Trending article strings and trending magazines, each list read-only and null when never
 * assigned.
 */
package com.evrorex.maglibrary.search.model;

import java.util.List;

public class PopularKeywords {

    private List<String> trendingArticles;
    private List<MagTrend> magTrendList;

    public List<String> getTrendingArticles() {
        return trendingArticles;
    }

    public List<MagTrend> getMagTrendList() {
        return magTrendList;
    }
}
