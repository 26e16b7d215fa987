/*
 * Holds one entry of the search history: a magazine id and name, with equality based on the id
 * alone.
 */
package com.evrorex.maglibrary.models;

public class SearchedHistory {

    private String magId;
    private String magName;

    public String getMagId() {
        return magId;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public String getMagName() {
        return magName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    /**
     * Only magId is compared, so two entries with the same id but different names count as equal;
     * a list contains check or a set therefore keeps one entry per id. Two null ids are also
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchedHistory)) {
            return false;
        }
        SearchedHistory other = (SearchedHistory) o;
        return magId != null ? magId.equals(other.magId) : other.magId == null;
    }

    /**
     * Matches equals by hashing magId alone, and a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return magId != null ? magId.hashCode() : 0;
    }
}
