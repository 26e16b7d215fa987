package com.evrorex.maglibrary.models;

/**
 * Holds a user's profile view: name, image, follower count, following and isfollow, all read-only
 * strings, so counts must be parsed before any arithmetic.
 */
public class UserProfileModel {

    private String name;
    private String image;
    private String followercount;
    private String following;
    private String isfollow;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getFollowercount() {
        return followercount;
    }

    public String getFollowing() {
        return following;
    }

    public String getIsfollow() {
        return isfollow;
    }
}
