/*
 * Holds a list of Interactive entries; the getter returns the stored list itself, not a copy.
 */
package com.evrorex.maglibrary.models;

import java.util.ArrayList;

public class AdvertisementCampign {

    private ArrayList<Interactive> interactives;

    public ArrayList<Interactive> getInteractives() {
        return interactives;
    }
}
