/*
 * Holds a list of Msg entries, each pairing a Mid wrapper of string values with a lud string;
 * nothing here has a setter.
 */
package com.evrorex.maglibrary.models;

import java.util.List;

public class MyFavourite {

    private List<Msg> msg;

    public List<Msg> getMsg() {
        return msg;
    }

    public static class Msg {
        private Mid mid;
        private String lud;

        public Mid getMid() {
            return mid;
        }

        public String getLud() {
            return lud;
        }
    }
}
