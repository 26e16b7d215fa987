/*
 * Mutable bundle of start and end positions, a specialIssue flag and an Issues list. The positions
 * are ints that default to 0, and nothing here checks them against the list or against each other,
 * so a caller must keep them within the list's bounds before indexing with them.
 */
package com.evrorex.maglibrary.models;

import java.util.ArrayList;

public class GetPriceFromIdentifier {

    private int startPosition;
    private int endPosition;
    private boolean specialIssue;
    private ArrayList<Issues> issuesArrayList;

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public boolean isSpecialIssue() {
        return specialIssue;
    }

    public void setSpecialIssue(boolean specialIssue) {
        this.specialIssue = specialIssue;
    }

    public ArrayList<Issues> getIssuesArrayList() {
        return issuesArrayList;
    }

    public void setIssuesArrayList(ArrayList<Issues> issuesArrayList) {
        this.issuesArrayList = issuesArrayList;
    }
}
