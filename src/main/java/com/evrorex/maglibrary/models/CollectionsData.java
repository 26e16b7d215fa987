/*
 * Holds a collection entry: its name, what it belongs to, a code and an isFirst flag, each with a
 * plain getter and setter. isFirst is a primitive boolean, so it is false until setisFirst(true)
 * is called, while the three strings start as null.
 */
package com.evrorex.maglibrary.models;

public class CollectionsData {

    private String name;
    private String belongsTo;
    private boolean isFirst;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBelongsTo() {
        return belongsTo;
    }

    public void setBelongsTo(String belongsTo) {
        this.belongsTo = belongsTo;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setisFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
