// Stand-in for com.google.firebase.auth.GetTokenResult (Firebase Authentication).
package com.google.firebase.auth;

/**
 * Holds only the token string, without the claims.
 */
public class GetTokenResult {

    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
