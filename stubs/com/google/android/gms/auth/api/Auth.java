// Stand-in for Google Sign-In's Auth entry points (com.google.android.gms:play-services-auth), a
// sign-in service that no registry serves: the sign-in API for GoogleApiClient and its sign-out.
package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {

    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        /** The stand-in keeps no Google session of its own, so only the client's state is checked. */
        public void signOut(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected");
            }
        }
    }
}
