/*
 * The outer class holds nothing; search results live in the nested Magazines type.
 */
package com.evrorex.maglibrary.models;

import java.io.Serializable;

public class SearchMagazinesModel {

    /**
     * Static, so it can be created without an outer instance. It carries one result's id, name and
     * thumbnail, and being Serializable lets it travel in Java serialization.
     */
    public static class Magazines implements Serializable {

        private String magid;
        private String magname;
        private String thumb;

        public String getMagid() {
            return magid;
        }

        public void setMagid(String magid) {
            this.magid = magid;
        }

        public String getMagname() {
            return magname;
        }

        public void setMagname(String magname) {
            this.magname = magname;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
