package com.evrorex.maglibrary.models;

import java.util.ArrayList;

public class CollectionsModel {

    private ArrayList<CollectionsModel> collections;
    // An entry of the list: the home page shows it by its name and opens the collection by it.
    private String name;

    public ArrayList<CollectionsModel> getCollections() {
        return collections;
    }

    @Override
    public String toString() {
        return name;
    }
}
