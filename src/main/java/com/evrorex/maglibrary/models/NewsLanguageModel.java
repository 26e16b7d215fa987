/*
 * Mutable pair of lang_code and display_name strings; the setters store values unchecked, so
 * nothing keeps the code and the displayed name consistent with each other.
 */
package com.evrorex.maglibrary.models;

public class NewsLanguageModel {

    private String lang_code;
    private String display_name;

    public String getLang_code() {
        return lang_code;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
}
