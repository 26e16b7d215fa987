/*
 * Holds a user's purchase-related state as the purchase notification carries it: a favourite flag,
 * two lists of issue identifiers kept as strings, the user's details and a gold status string. The
 * class adds no logic, so every value is stored and returned exactly as given. The list setters
 * keep the caller's list and the getters hand back that same list, so changing a returned list
 * changes the model. Any field left unset reads as null, and the flag reads as false.
 */
package com.evrorex.maglibrary.models;

import java.util.ArrayList;

public class PurchaseNotifyModel {

    private boolean isFavourite;
    private ArrayList<String> singleIssuePurchase;
    private ArrayList<String> subscribedIssueList;
    private UserDetails userDetails;
    private String goldStatus;

    public boolean isFavourite() {
        return isFavourite;
    }

    /**
     * The setter is named setIsFavourite while the getter is isFavourite, so code that pairs
     * accessors by name sees these two under different property names.
     */
    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public ArrayList<String> getSingleIssuePurchase() {
        return singleIssuePurchase;
    }

    public void setSingleIssuePurchase(ArrayList<String> singleIssuePurchase) {
        this.singleIssuePurchase = singleIssuePurchase;
    }

    public ArrayList<String> getSubscribedIssueList() {
        return subscribedIssueList;
    }

    public void setSubscribedIssueList(ArrayList<String> subscribedIssueList) {
        this.subscribedIssueList = subscribedIssueList;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public String getGoldStatus() {
        return goldStatus;
    }

    public void setGoldStatus(String goldStatus) {
        this.goldStatus = goldStatus;
    }
}
