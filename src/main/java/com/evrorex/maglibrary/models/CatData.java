/*
 * Read-only pair of a code and a name as strings, with no setter or constructor to fill them.
 */
package com.evrorex.maglibrary.models;

public class CatData {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
