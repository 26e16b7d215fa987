/*
 * Holds a status string and a nested Msg; msg is null unless filled, so check it before calling
 * getMsg().getId().
 */
package com.evrorex.maglibrary.models;

public class AddBookMarkModel {

    private String status;
    private Msg msg;

    public String getStatus() {
        return status;
    }

    public Msg getMsg() {
        return msg;
    }

    public static class Msg {
        private String id;

        public String getId() {
            return id;
        }
    }
}
