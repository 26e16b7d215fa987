/*
 * One row of a news list: a rowType string, a NewsLiveModel.Article and an int listPosition. The
 * article is null until set, and listPosition reads 0 until set.
 */
package com.evrorex.maglibrary.models;

public class NewsListItem {

    private String rowType;
    private NewsLiveModel.Article article;
    private int listPosition;

    public String getRowType() {
        return rowType;
    }

    public void setRowType(String rowType) {
        this.rowType = rowType;
    }

    public NewsLiveModel.Article getArticle() {
        return article;
    }

    public void setArticle(NewsLiveModel.Article article) {
        this.article = article;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }
}
