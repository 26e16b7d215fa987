/*
 * Describes one magazine edition: ids, name, description, image, pricing, several capability and
 * state values, plus its formats and advertisement pages. Yes-or-no style values are split across
 * types. Some are Strings, such as isSharing, and others are ints, such as isPortrait, so each
 * must be tested in its own form. Every field has a plain getter and setter with no checks. The
 * two lists are stored and returned as the very objects callers pass in.
 */
package com.evrorex.maglibrary.models;

import java.util.ArrayList;
import java.util.List;

public class CurrentIssue {

    private String editionId;
    private String magazineId;
    private String editionName;
    private String editionDescription;
    private String editionImage;
    /**
     * editionPrice and editionPriceIdentifier are separate strings. Setting one never updates the
     * other, so callers keep them consistent.
     */
    private String editionPrice;
    private String editionPriceIdentifier;
    /**
     * isSpecialIssue, isSharing, isPreviewAvailable and isEzreadAvailable are strings. An unset
     * one is null, not false.
     */
    private String isSpecialIssue;
    /**
     * error is stored alongside the edition data. Setting it neither clears nor changes any other
     * field.
     */
    private String error;
    /**
     * The int fields below default to 0 when never set, so an unset isPortrait cannot be told
     * apart from an explicit 0.
     */
    private int editionPublished;
    private int numberofSupplements;
    private int isPortrait;
    private int isLndscape;
    private int ismagfly;
    private String isSharing;
    private String isPreviewAvailable;
    /**
     * downnloadPercentage is a string, so a value such as "45" must be parsed before any
     * arithmetic. The class does no parsing and no range check.
     */
    private String downnloadPercentage;
    private String isEzreadAvailable;
    private String newsIdentifier;
    /**
     * formats and advPages are null until set, so a caller iterating them must check first.
     */
    private List<Format> formats;
    private ArrayList<AdvertisementPage> advPages;

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public void setEditionImage(String editionImage) {
        this.editionImage = editionImage;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public void setEditionPrice(String editionPrice) {
        this.editionPrice = editionPrice;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public void setEditionPriceIdentifier(String editionPriceIdentifier) {
        this.editionPriceIdentifier = editionPriceIdentifier;
    }

    public String getIsSpecialIssue() {
        return isSpecialIssue;
    }

    public void setIsSpecialIssue(String isSpecialIssue) {
        this.isSpecialIssue = isSpecialIssue;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getEditionPublished() {
        return editionPublished;
    }

    public void setEditionPublished(int editionPublished) {
        this.editionPublished = editionPublished;
    }

    public int getNumberofSupplements() {
        return numberofSupplements;
    }

    public void setNumberofSupplements(int numberofSupplements) {
        this.numberofSupplements = numberofSupplements;
    }

    public int getIsPortrait() {
        return isPortrait;
    }

    public void setIsPortrait(int isPortrait) {
        this.isPortrait = isPortrait;
    }

    public int getIsLndscape() {
        return isLndscape;
    }

    public void setIsLndscape(int isLndscape) {
        this.isLndscape = isLndscape;
    }

    public int getIsmagfly() {
        return ismagfly;
    }

    public void setIsmagfly(int ismagfly) {
        this.ismagfly = ismagfly;
    }

    public String getIsSharing() {
        return isSharing;
    }

    public void setIsSharing(String isSharing) {
        this.isSharing = isSharing;
    }

    public String getIsPreviewAvailable() {
        return isPreviewAvailable;
    }

    public void setIsPreviewAvailable(String isPreviewAvailable) {
        this.isPreviewAvailable = isPreviewAvailable;
    }

    public String getDownnloadPercentage() {
        return downnloadPercentage;
    }

    public void setDownnloadPercentage(String downnloadPercentage) {
        this.downnloadPercentage = downnloadPercentage;
    }

    public String getIsEzreadAvailable() {
        return isEzreadAvailable;
    }

    public void setIsEzreadAvailable(String isEzreadAvailable) {
        this.isEzreadAvailable = isEzreadAvailable;
    }

    public String getNewsIdentifier() {
        return newsIdentifier;
    }

    public void setNewsIdentifier(String newsIdentifier) {
        this.newsIdentifier = newsIdentifier;
    }

    /**
     * Returns the stored list itself, so edits made through the returned reference change this
     * edition's formats.
     */
    public List<Format> getFormats() {
        return formats;
    }

    /**
     * Keeps the given list by reference. Later changes the caller makes to that list show up here.
     */
    public void setFormats(List<Format> formats) {
        this.formats = formats;
    }

    /**
     * Returns the stored list itself, so adding or removing pages through it changes this edition.
     */
    public ArrayList<AdvertisementPage> getAdvPages() {
        return advPages;
    }

    public void setAdvPages(ArrayList<AdvertisementPage> advPages) {
        this.advPages = advPages;
    }
}
