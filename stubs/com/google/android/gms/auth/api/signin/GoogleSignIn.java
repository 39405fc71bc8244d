// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth), a sign-in
// service that no registry serves. Choosing the account is the service's part: the sign-in intent
// resolves to nothing here, and whoever drives the app hands back a result intent that carries the
// chosen account as the extra EXTRA_ACCOUNT_ID.
// Driver hook: signInResultIntent(accountId) builds such a result intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.api.signin.stub.ACCOUNT_ID";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The result of the account chooser after the user picked the Google account accountId. */
    public static Intent signInResultIntent(String accountId) {
        return new Intent().putExtra(EXTRA_ACCOUNT_ID, accountId);
    }

    /** A result without an account (the chooser was left) fails with a cancelled status. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String accountId = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (accountId == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(new GoogleSignInAccount(accountId));
    }
}
