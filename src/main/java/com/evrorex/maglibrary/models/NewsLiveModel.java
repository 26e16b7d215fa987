/*
 * Serializable list of news articles plus a next string, with Article as the inner class for each
 * item. setArticles replaces the list and setAddArticles appends to it.
 */
package com.evrorex.maglibrary.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsLiveModel implements Serializable {

    /**
     * Starts as an empty ArrayList, so getArticles returns a usable list before any setter runs.
     */
    private List<Article> articles = new ArrayList<>();
    private String next;

    /**
     * Returns the live list, not a copy, so changes the caller makes alter this model.
     */
    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(ArrayList<Article> articles) {
        this.articles = articles;
    }

    /**
     * Recreates the list when setArticles left it null; appending keeps order and duplicates, so
     * 10 held plus 5 passed gives 15, and a null argument makes addAll throw NullPointerException.
     */
    public void setAddArticles(List<Article> articles) {
        if (this.articles == null) {
            this.articles = new ArrayList<>();
        }
        this.articles.addAll(articles);
    }

    public String getNext() {
        return next;
    }

    /**
     * Not static, so every Article holds a reference to its NewsLiveModel, and serializing an
     * Article also writes that outer object.
     */
    public class Article implements Serializable {

        private String title;
        /**
         * Gson reads and writes this field under the JSON key short_desc.
         */
        @SerializedName("short_desc")
        private String shortDesc;
        private String thumb;
        private String date;
        private String addeddate;
        private String src_id;
        private String srcname;
        private String url;
        private String aType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getAddeddate() {
            return addeddate;
        }

        public void setAddeddate(String addeddate) {
            this.addeddate = addeddate;
        }

        public String getSrc_id() {
            return src_id;
        }

        public void setSrc_id(String src_id) {
            this.src_id = src_id;
        }

        public String getSrcname() {
            return srcname;
        }

        public void setSrcname(String srcname) {
            this.srcname = srcname;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getaType() {
            return aType;
        }
    }
}
