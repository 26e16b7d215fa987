/*
 * Holds a store's id, name and country code. Sorting orders stores by name, ignoring case.
 */
package com.evrorex.maglibrary.models;

public class Stores implements Comparable<Stores> {

    private String store_id;
    private String store_name;
    private String country_code;

    public String getStore_id() {
        return store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    /**
     * Compares store_name case-insensitively, so "abc" and "ABC" sort as equal; a null name on
     * either side throws NullPointerException.
     */
    @Override
    public int compareTo(Stores other) {
        return store_name.compareToIgnoreCase(other.store_name);
    }
}
