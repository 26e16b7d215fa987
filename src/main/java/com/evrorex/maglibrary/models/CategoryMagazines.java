/*
 * Links a magazine id and a category id with a category description, all as read-only strings that
 * no method here sets.
 */
package com.evrorex.maglibrary.models;

public class CategoryMagazines {

    private String mid;
    private String cid;
    private String cat_desc;

    public String getMid() {
        return mid;
    }

    public String getCid() {
        return cid;
    }

    public String getCat_desc() {
        return cat_desc;
    }
}
