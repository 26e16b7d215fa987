/*
 * Holds a store id and country code as read-only strings.
 */
package com.evrorex.maglibrary.models;

public class StoreID {

    private String store_id;
    private String country_code;

    public String getStore_id() {
        return store_id;
    }

    public String getCountry_code() {
        return country_code;
    }
}
