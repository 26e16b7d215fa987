/*
 * A category name with a selected flag that can be changed; the name has no setter.
 */
package com.evrorex.maglibrary.search.model;

public class Categories {

    private String categoryName;
    private boolean selected;

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
