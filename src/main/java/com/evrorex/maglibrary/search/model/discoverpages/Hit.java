/*
 * Represents one search result: the issue it came from, that magazine's details and the pages that
 * matched. Gson fills the nested Issue, MagDetails and Page objects from the JSON objects and
 * array named in the annotations.
 */
package com.evrorex.maglibrary.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class Hit {

    /**
     * Read from the JSON key _score, not score.
     */
    @SerializedName("_score")
    @Expose
    private double score;
    @SerializedName("fIn")
    @Expose
    private int fIn;
    @SerializedName("issue")
    @Expose
    private Issue issue;
    @SerializedName("magDetails")
    @Expose
    private MagDetails magDetails;
    /**
     * Null when the JSON omits pages.
     */
    @SerializedName("pages")
    @Expose
    private List<Page> pages = null;
    private int clickedPage;

    public int getClickedPage() {
        return clickedPage;
    }

    public int getFIn() {
        return fIn;
    }

    public Issue getIssue() {
        return issue;
    }

    public MagDetails getMagDetails() {
        return magDetails;
    }

    public List<Page> getPages() {
        return pages;
    }

    public double getScore() {
        return score;
    }

    public void setClickedPage(int clickedPage) {
        this.clickedPage = clickedPage;
    }

    public void setFIn(int fIn) {
        this.fIn = fIn;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public void setMagDetails(MagDetails magDetails) {
        this.magDetails = magDetails;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public void setScore(double score) {
        this.score = score;
    }

}
