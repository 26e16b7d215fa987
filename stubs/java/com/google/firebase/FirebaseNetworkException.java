// Stand-in for com.google.firebase.FirebaseNetworkException (Firebase): the service could not be
// reached.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {

    public FirebaseNetworkException(String message) {
        super(message);
    }
}
