// Stand-in for Firebase Auth's GetTokenResult (com.google.firebase:firebase-auth), a sign-in service
// that no registry serves: holds the ID token "stub-id-token:" + uid.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
