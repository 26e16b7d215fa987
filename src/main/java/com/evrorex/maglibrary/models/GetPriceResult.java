/*
 * Mutable result holding a list of SingleIssuePrice entries with start and end positions and a
 * specialIssue flag, the same positions and flag as GetPriceFromIdentifier carries. Positions
 * default to 0 and the list to null until set; specialIssue is written only through
 * setSpecialIssue.
 */
package com.evrorex.maglibrary.models;

import java.util.ArrayList;

public class GetPriceResult {

    private ArrayList<SingleIssuePrice> priceArrayList;
    private int startPosition;
    private int endPosition;
    private boolean specialIssue;

    public ArrayList<SingleIssuePrice> getPriceArrayList() {
        return priceArrayList;
    }

    public void setPriceArrayList(ArrayList<SingleIssuePrice> priceArrayList) {
        this.priceArrayList = priceArrayList;
    }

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

    public void setSpecialIssue(boolean specialIssue) {
        this.specialIssue = specialIssue;
    }
}
