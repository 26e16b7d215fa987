/*
 * Pairs a keyword string with a Boolean follow flag. The flag is boxed, so besides true and false
 * it can be null, which it is until setFollowed is called.
 */
package com.evrorex.maglibrary.models;

public class ArticleKeyword {

    private String keyWord;
    private Boolean followed;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setFollowed(Boolean followed) {
        this.followed = followed;
    }
}
