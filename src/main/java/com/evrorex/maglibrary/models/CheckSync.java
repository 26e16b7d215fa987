/*
 * Holds nine read-only strings whose names match data sets such as live follows, interests,
 * favourites, clips, articles, user issues and magazine subscriptions, plus an ad field. With no
 * setter or constructor, the values are null unless written reflectively. Callers must treat them
 * as text.
 */
package com.evrorex.maglibrary.models;

public class CheckSync {

    private String ad;
    private String tbl_live_follow;
    private String my_interest;
    private String my_favourite;
    private String my_clips;
    private String tbl_article;
    private String user_issue;
    private String mag_subs;
    private String mag_gold;

    public String getAd() {
        return ad;
    }

    public String getTbl_live_follow() {
        return tbl_live_follow;
    }

    public String getMy_interest() {
        return my_interest;
    }

    public String getMy_favourite() {
        return my_favourite;
    }

    public String getMy_clips() {
        return my_clips;
    }

    public String getTbl_article() {
        return tbl_article;
    }

    public String getUser_issue() {
        return user_issue;
    }

    public String getMag_subs() {
        return mag_subs;
    }

    public String getMag_gold() {
        return mag_gold;
    }
}
