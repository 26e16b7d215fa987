/*
 * Holds a community user's name, image, follower and following counts, and a follow state, all as
 * strings with plain getters and setters. The counts are text, so adding or comparing them needs
 * parsing first: as strings, "100" sorts before "99". userIsFollow is also a string, so its
 * meaning rests entirely on the text callers store in it.
 */
package com.evrorex.maglibrary.models;

public class CommunityUserDetails {

    private String userName;
    private String userIamge;
    private String followersCount;
    private String followingCount;
    private String userIsFollow;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIamge() {
        return userIamge;
    }

    public void setUserIamge(String userIamge) {
        this.userIamge = userIamge;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public String getUserIsFollow() {
        return userIsFollow;
    }

    public void setUserIsFollow(String userIsFollow) {
        this.userIsFollow = userIsFollow;
    }
}
