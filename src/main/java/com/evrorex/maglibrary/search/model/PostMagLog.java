/*
 * Wraps one MagLog in a field named maglog; it has no getter.
 */
package com.evrorex.maglibrary.search.model;

public class PostMagLog {

    private MagLog maglog;

    public PostMagLog(MagLog maglog) {
        this.maglog = maglog;
    }
}
