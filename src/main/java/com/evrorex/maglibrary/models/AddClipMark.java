/*
 * Holds a status string and a clip_id string, each read through a getter.
 */
package com.evrorex.maglibrary.models;

public class AddClipMark {

    private String status;
    private String clip_id;

    public String getStatus() {
        return status;
    }

    public String getClip_id() {
        return clip_id;
    }
}
