/*
 * Carries one status string that nothing in this class assigns, so it reads null until filled from
 * outside.
 */
package com.evrorex.maglibrary.models;

public class DeleteArticleResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}
