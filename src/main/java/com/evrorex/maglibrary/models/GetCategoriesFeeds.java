package com.evrorex.maglibrary.models;

public class GetCategoriesFeeds {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
