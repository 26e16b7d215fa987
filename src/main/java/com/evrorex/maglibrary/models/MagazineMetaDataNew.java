package com.evrorex.maglibrary.models;

/**
 * The magservices getMagMetaData answer: a magazine's data as the issue screen reads it back
 * from the database (GetMagazineData), with the id it was asked for; status "1" when found.
 */
public class MagazineMetaDataNew extends GetMagazineData {

    private String magId;

    public String getMagId() {
        return magId;
    }
}
