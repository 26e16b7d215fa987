/*
 * Category node with an id, a name and a list of child nodes of the same type, forming a tree of
 * any depth; sub stays null unless filled.
 */
package com.evrorex.maglibrary.models;

import java.util.List;

public class GetCategoriesFeeds {

    private String id;
    private String name;
    private List<GetCategoriesFeeds> sub;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<GetCategoriesFeeds> getSub() {
        return sub;
    }
}
