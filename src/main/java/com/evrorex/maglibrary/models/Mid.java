/*
 * Holds a list of strings readable only through getValues.
 */
package com.evrorex.maglibrary.models;

import java.util.List;

public class Mid {

    private List<String> values;

    public List<String> getValues() {
        return values;
    }
}
