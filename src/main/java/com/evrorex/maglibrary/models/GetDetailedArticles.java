/*
 * One page of Articles entries plus a next string; the list field is public and is also returned
 * by getmArticlesList.
 */
package com.evrorex.maglibrary.models;

import java.util.ArrayList;

public class GetDetailedArticles {

    private String next;
    public ArrayList<Articles> Articles;

    public String getNext() {
        return next;
    }

    public ArrayList<Articles> getmArticlesList() {
        return Articles;
    }
}
