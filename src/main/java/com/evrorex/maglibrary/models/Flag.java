/*
 * Wraps one flag string; with no setter here it reads null until filled externally.
 */
package com.evrorex.maglibrary.models;

public class Flag {

    private String flag;

    public String getFlag() {
        return flag;
    }
}
