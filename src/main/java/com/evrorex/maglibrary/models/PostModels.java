/*
 * Holds a list of Post entries, each a set of string fields for one post: status, postid, user id,
 * name and image, title, image with width and height, url, magid, issid, posttype, likes, isLiked,
 * shares, comments and added. Only likes and isLiked have setters, so those two are the only
 * fields that can change after the object is filled.
 */
package com.evrorex.maglibrary.models;

import java.util.List;

public class PostModels {

    private List<Post> post;

    public List<Post> getPost() {
        return post;
    }

    public static class Post {

        private String status;
        private String postid;
        private String usrid;
        private String usrname;
        private String usrimg;
        private String title;
        private String image;
        /**
         * width and height are text, so any arithmetic must parse them and handle null or empty
         * values first.
         */
        private String width;
        private String height;
        private String url;
        private String magid;
        private String issid;
        private String posttype;
        private String likes;
        private String isLiked;
        private String shares;
        private String comments;
        private String added;

        public String getStatus() {
            return status;
        }

        public String getPostid() {
            return postid;
        }

        public String getUsrid() {
            return usrid;
        }

        public String getUsrname() {
            return usrname;
        }

        public String getUsrimg() {
            return usrimg;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public String getMagid() {
            return magid;
        }

        public String getIssid() {
            return issid;
        }

        public String getPosttype() {
            return posttype;
        }

        public String getLikes() {
            return likes;
        }

        /**
         * Takes the count as text; raising it from "5" to "6" means the caller parses, adds and
         * formats the value itself.
         */
        public void setLikes(String likes) {
            this.likes = likes;
        }

        public String getIsLiked() {
            return isLiked;
        }

        /**
         * Stored as any string; this class does not tie it to likes, so updating one leaves the
         * other unchanged.
         */
        public void setIsLiked(String isLiked) {
            this.isLiked = isLiked;
        }

        public String getShares() {
            return shares;
        }

        public String getComments() {
            return comments;
        }

        public String getAdded() {
            return added;
        }
    }
}
