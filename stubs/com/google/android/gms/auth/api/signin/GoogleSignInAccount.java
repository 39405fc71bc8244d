// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth), a
// sign-in service that no registry serves: the chosen Google account. Its ID token is
// ID_TOKEN_PREFIX + account id, which the FirebaseAuth stand-in reads back.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    public static final String ID_TOKEN_PREFIX = "stub-google-id-token:";

    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return ID_TOKEN_PREFIX + id;
    }
}
