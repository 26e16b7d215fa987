package com.evrorex.maglibrary.models;

import java.util.ArrayList;

public class CollectionsModel {

    private ArrayList<CollectionsModel> collections;

    public ArrayList<CollectionsModel> getCollections() {
        return collections;
    }
}
