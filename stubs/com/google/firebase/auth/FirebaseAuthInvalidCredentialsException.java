// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (com.google.firebase:firebase-auth),
// a sign-in service that no registry serves: a sign-in refused for a wrong password or a malformed e-mail.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends Exception {

    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
