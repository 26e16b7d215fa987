/*
 * Read-only code and name pair; with no setters, its methods never change either field.
 */
package com.evrorex.maglibrary.models;

public class LangData {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
