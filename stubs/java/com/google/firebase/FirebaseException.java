// Stand-in for com.google.firebase.FirebaseException (Firebase).
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
