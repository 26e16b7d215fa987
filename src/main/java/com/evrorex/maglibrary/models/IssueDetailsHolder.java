/*
 * Mutable holder gathering what is known about one magazine's issues: user details, magazine
 * metadata, a forex price, regular and special issue lists with matching price lists, purchased
 * and subscribed string lists, downloads and several flags. Every setter stores the given
 * reference as is, and every list getter returns the stored list itself, so changes made on either
 * side show in both. The purchased and subscribed lists start empty; the other lists start null
 * until set.
 */
package com.evrorex.maglibrary.models;

import java.util.ArrayList;

public class IssueDetailsHolder {

    private UserDetails userDetails;
    private GetMagazineData metaData;
    private ForexPrice forexPrice;
    private ArrayList<Issues> issueList;
    /**
     * Nothing here ties issuePriceList to issueList; callers that pair entries by index must keep
     * the two lists the same length and order.
     */
    private ArrayList<SingleIssuePrice> issuePriceList;
    private ArrayList<Issues> specialIssueList;
    private ArrayList<SingleIssuePrice> specialIssuePriceList;
    /**
     * Created empty so callers can add to it or call contains without a null check, but passing
     * null to the setter replaces it and brings the null back.
     */
    private ArrayList<String> singleIssuePurchasedList = new ArrayList<>();
    private ArrayList<String> subscribedIssueListArray = new ArrayList<>();
    /**
     * Starts null and is set only through setDownloadingArrayList.
     */
    private ArrayList<DownloadingList> downloadingArrayList;
    private String goldStatus;
    /**
     * Booleans default to false, so a fresh holder reads as not favourite, not a geo-based gold
     * user and not showing the special-issue view-all until set.
     */
    private boolean isFavourite;
    private boolean geoBasedGoldUser;
    private boolean hasToShowSpecialIssueViewAll;

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public GetMagazineData getMetaData() {
        return metaData;
    }

    public void setMetaData(GetMagazineData metaData) {
        this.metaData = metaData;
    }

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(ForexPrice forexPrice) {
        this.forexPrice = forexPrice;
    }

    public ArrayList<Issues> getIssueList() {
        return issueList;
    }

    public void setIssueList(ArrayList<Issues> issueList) {
        this.issueList = issueList;
    }

    public ArrayList<SingleIssuePrice> getIssuePriceList() {
        return issuePriceList;
    }

    public void setIssuePriceList(ArrayList<SingleIssuePrice> issuePriceList) {
        this.issuePriceList = issuePriceList;
    }

    public ArrayList<Issues> getSpecialIssueList() {
        return specialIssueList;
    }

    public void setSpecialIssueList(ArrayList<Issues> specialIssueList) {
        this.specialIssueList = specialIssueList;
    }

    public ArrayList<SingleIssuePrice> getSpecialIssuePriceList() {
        return specialIssuePriceList;
    }

    public void setSpecialIssuePriceList(ArrayList<SingleIssuePrice> specialIssuePriceList) {
        this.specialIssuePriceList = specialIssuePriceList;
    }

    public ArrayList<String> getSingleIssuePurchasedList() {
        return singleIssuePurchasedList;
    }

    public void setSingleIssuePurchasedList(ArrayList<String> singleIssuePurchasedList) {
        this.singleIssuePurchasedList = singleIssuePurchasedList;
    }

    public ArrayList<String> getSubscribedIssueListArray() {
        return subscribedIssueListArray;
    }

    public void setSubscribedIssueListArray(ArrayList<String> subscribedIssueListArray) {
        this.subscribedIssueListArray = subscribedIssueListArray;
    }

    public void setDownloadingArrayList(ArrayList<DownloadingList> downloadingArrayList) {
        this.downloadingArrayList = downloadingArrayList;
    }

    public String getGoldStatus() {
        return goldStatus;
    }

    public void setGoldStatus(String goldStatus) {
        this.goldStatus = goldStatus;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    /**
     * geoBasedGoldUser has no setter, so this returns false unless the field is filled from
     * outside.
     */
    public boolean isGeoBasedGoldUser() {
        return geoBasedGoldUser;
    }

    public boolean isHasToShowSpecialIssueViewAll() {
        return hasToShowSpecialIssueViewAll;
    }

    public void setHasToShowSpecialIssueViewAll(boolean hasToShowSpecialIssueViewAll) {
        this.hasToShowSpecialIssueViewAll = hasToShowSpecialIssueViewAll;
    }
}
