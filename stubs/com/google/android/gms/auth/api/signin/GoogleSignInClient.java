// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth), a
// sign-in service that no registry serves: gives the intent that opens the account chooser.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.auth.api.signin.stub.CHOOSE_ACCOUNT";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The chooser is the sign-in service's part: nothing in this app resolves this intent. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_CHOOSE_ACCOUNT)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }
}
