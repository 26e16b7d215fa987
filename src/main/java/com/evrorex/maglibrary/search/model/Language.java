/*
 * A language name with a selected flag that can be changed; the name has no setter.
 */
package com.evrorex.maglibrary.search.model;

public class Language {

    private String languageName;
    private boolean selected;

    public String getLanguageName() {
        return languageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
