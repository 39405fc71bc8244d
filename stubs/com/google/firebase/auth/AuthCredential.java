// Stand-in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth), a sign-in service
// that no registry serves: the Google ID token that FirebaseAuth.signInWithCredential checks.
package com.google.firebase.auth;

public class AuthCredential {

    final String googleIdToken;

    AuthCredential(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }
}
