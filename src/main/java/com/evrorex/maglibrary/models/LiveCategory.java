/*
 * Read-only category_id and name pair that is Serializable, so it can be written whole with Java
 * object serialization.
 */
package com.evrorex.maglibrary.models;

import java.io.Serializable;

public class LiveCategory implements Serializable {

    private String category_id;
    private String name;

    public String getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }
}
