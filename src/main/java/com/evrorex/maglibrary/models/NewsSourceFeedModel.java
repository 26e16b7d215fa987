/*
 * Holds a list of GetCategoriesFeeds under category, readable only through getCategory.
 */
package com.evrorex.maglibrary.models;

import java.util.List;

public class NewsSourceFeedModel {

    private List<GetCategoriesFeeds> category;

    public List<GetCategoriesFeeds> getCategory() {
        return category;
    }
}
