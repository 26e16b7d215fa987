/*
 * Wraps a single list of untyped objects that getData returns exactly as stored.
 */
package com.evrorex.maglibrary.geofencing.mylocation;

import java.util.List;

public class GeoModel {

    private List<Object> data;

    public List<Object> getData() {
        return data;
    }
}
