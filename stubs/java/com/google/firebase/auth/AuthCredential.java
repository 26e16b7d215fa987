// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Authentication).
package com.google.firebase.auth;

public abstract class AuthCredential {

    public abstract String getProvider();
}
