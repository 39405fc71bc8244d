// Stand-in for Firebase Auth's GoogleAuthProvider (com.google.firebase:firebase-auth), a sign-in
// service that no registry serves: turns a Google ID token into a credential for FirebaseAuth.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /** The access token is not needed by the stand-in; the ID token names the Google account. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
