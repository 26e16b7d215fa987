/*
 * Describes one section with a title, subtitle, int type, a list of items of any type, a viewAll
 * flag and an optional categoryId.
 */
package com.evrorex.maglibrary.models;

import java.util.ArrayList;

public class HomeSection {

    private String title;
    private String subTitle;
    private int type;
    private ArrayList<Object> sectionDataArrayList;
    private boolean viewAll;
    private String categoryId;

    /**
     * Casts the wildcard list to ArrayList<Object> without copying, so the section keeps the
     * caller's own list and getSectionDataArrayList hands out that same list; the warning is
     * suppressed because the cast cannot be checked at run time.
     */
    @SuppressWarnings("unchecked")
    public HomeSection(String title, String subTitle, int type, ArrayList<?> sectionDataArrayList, boolean viewAll) {
        this.title = title;
        this.subTitle = subTitle;
        this.type = type;
        this.sectionDataArrayList = (ArrayList<Object>) sectionDataArrayList;
        this.viewAll = viewAll;
    }

    /**
     * Chains to the five-argument constructor first, then sets categoryId; the shorter constructor
     * leaves categoryId null.
     */
    public HomeSection(String title, String subTitle, int type, ArrayList<?> sectionDataArrayList, boolean viewAll, String categoryId) {
        this(title, subTitle, type, sectionDataArrayList, viewAll);
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getType() {
        return type;
    }

    public ArrayList<Object> getSectionDataArrayList() {
        return sectionDataArrayList;
    }

    public boolean isViewAll() {
        return viewAll;
    }
}
