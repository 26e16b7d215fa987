// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication). The stand-in
// service signs no one in, so no instance of it is ever handed out.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract String getProviderId();

    public abstract boolean isAnonymous();

    public abstract String getDisplayName();

    public abstract Uri getPhotoUrl();

    public abstract String getEmail();

    public abstract String getPhoneNumber();

    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
