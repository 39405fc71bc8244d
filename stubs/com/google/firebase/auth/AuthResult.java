// Stand-in for Firebase Auth's AuthResult (com.google.firebase:firebase-auth), a sign-in service
// that no registry serves: the user a sign-in or account creation signed in.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
