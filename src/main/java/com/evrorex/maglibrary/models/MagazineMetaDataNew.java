package com.evrorex.maglibrary.models;

public class MagazineMetaDataNew {

    private String magId;
    private String status;

    public String getMagId() {
        return magId;
    }

    public String getStatus() {
        return status;
    }
}
