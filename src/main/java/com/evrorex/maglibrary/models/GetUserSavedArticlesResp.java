/*
 * Wraps the list of saved-article entries under msg, which is null until filled.
 */
package com.evrorex.maglibrary.models;

import java.util.List;

public class GetUserSavedArticlesResp {

    private List<GetUserSavedArticles> msg;

    public List<GetUserSavedArticles> getMsg() {
        return msg;
    }
}
