/*
 * Language entry with display, code and store strings plus a selected flag that callers toggle
 * through setSelected. Instances sort by the lang field ignoring case, so Collections.sort on a
 * list orders them alphabetically by lang.
 */
package com.evrorex.maglibrary.models;

public class GetLanguages implements Comparable<GetLanguages> {

    private String display_name;
    private String lang_code;
    private String lang;
    private String _lang;
    private String store_id;
    private boolean selected;

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getLang_code() {
        return lang_code;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String get_lang() {
        return _lang;
    }

    public void set_lang(String _lang) {
        this._lang = _lang;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(GetLanguages other) {
        return lang.compareToIgnoreCase(other.lang);
    }
}
