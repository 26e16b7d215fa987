/*
 * Wraps a list of BannersNew entries with only a getter, which returns the list itself, or null if
 * it was never filled.
 */
package com.evrorex.maglibrary.models;

import java.util.ArrayList;

public class BannersResponse {

    private ArrayList<BannersNew> banners;

    public ArrayList<BannersNew> getBanners() {
        return banners;
    }
}
