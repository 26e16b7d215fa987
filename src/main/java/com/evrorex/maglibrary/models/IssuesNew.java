/*
 * Read-only edition record with no setters, so its own methods never change its fields. Unlike
 * Issues, the publish date is a long and the page count an int, so both read as 0 when never
 * assigned.
 */
package com.evrorex.maglibrary.models;

public class IssuesNew {

    private String editionId;
    private String editionName;
    private String editionImage;
    private String editionDescription;
    private String editionPrice;
    private String editionPriceIdentifier;
    private String editionPriceIdentifierNewsstand;
    private String formatType;
    /**
     * A long rather than text, so callers can compare two values numerically without parsing.
     */
    private long editionPublished;
    private int numberPages;

    public String getEditionId() {
        return editionId;
    }

    public String getEditionName() {
        return editionName;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public String getEditionPriceIdentifierNewsstand() {
        return editionPriceIdentifierNewsstand;
    }

    public String getFormatType() {
        return formatType;
    }

    public long getEditionPublished() {
        return editionPublished;
    }

    public int getNumberPages() {
        return numberPages;
    }
}
