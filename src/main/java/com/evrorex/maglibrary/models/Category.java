/*
 * Represents a category with an id, name, icon, favourite mark, popularity number, item type and
 * selection flag, and offers two orderings. The natural order sorts by name ignoring case.
 * categoryComparator sorts by the isPopular number. Choosing between them is up to the caller.
 */
package com.evrorex.maglibrary.models;

import java.io.Serializable;
import java.util.Comparator;

public class Category implements Comparable<Category>, Serializable {

    private String category_id;
    private String name;
    private String cat_icon;
    /**
     * is_fav is a string rather than a boolean, and nothing here parses it.
     */
    private String is_fav;
    private int isPopular;
    private int item_type;
    /**
     * selected takes no part in either ordering, so toggling it never changes a category's sort
     * position.
     */
    private boolean selected;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCat_icon() {
        return cat_icon;
    }

    public void setCat_icon(String cat_icon) {
        this.cat_icon = cat_icon;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public int getIsPopular() {
        return isPopular;
    }

    public void setIsPopular(int isPopular) {
        this.isPopular = isPopular;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Uses compareToIgnoreCase, so "apple" and "Apple" compare as 0 and "apple" sorts before
     * "Banana". A null name on this object or on the other throws NullPointerException.
     */
    @Override
    public int compareTo(Category other) {
        return name.compareToIgnoreCase(other.name);
    }

    /**
     * Sorts ascending by isPopular: for 0 and 1, Integer.compare returns a negative number, so the
     * category with 0 comes first. Integer.compare also avoids the overflow that subtracting two
     * ints can cause.
     */
    public static Comparator<Category> categoryComparator = new Comparator<Category>() {
        @Override
        public int compare(Category c1, Category c2) {
            return Integer.compare(c1.getIsPopular(), c2.getIsPopular());
        }
    };
}
