/*
 * Serializable holder for a list of Detail entries, each a read-only set of six strings: headline,
 * body, srcname, highres, weburl and addeddate. No setters exist, so every field stays null until
 * filled from outside, and getDetail returns the stored list itself rather than a copy.
 */
package com.evrorex.maglibrary.models;

import java.io.Serializable;
import java.util.List;

public class DetailArticleModel implements Serializable {

    private List<Detail> detail;

    public List<Detail> getDetail() {
        return detail;
    }

    /**
     * Also Serializable, because serializing the outer object writes each element of its Detail
     * list, and Java serialization fails on an element that is not serializable.
     */
    public static class Detail implements Serializable {
        private String headline;
        private String body;
        private String srcname;
        private String highres;
        private String weburl;
        private String addeddate;

        public String getHeadline() {
            return headline;
        }

        public String getBody() {
            return body;
        }

        public String getSrcname() {
            return srcname;
        }

        public String getHighres() {
            return highres;
        }

        public String getWeburl() {
            return weburl;
        }

        public String getAddeddate() {
            return addeddate;
        }
    }
}
