/*
 * Turns a finished Google sign-in into an app session. handleSignInResult unwraps the Google
 * account, firebaseAuthWithGoogle exchanges its ID token for a Firebase sign-in, and
 * updateUIFromGoogle asks the WallClaimer server whether that Firebase uid is known. A known user
 * has their id and username stored through AccountUtil and is sent to MainActivity; an unknown one
 * goes to pickUsernameActivity. Every failure path calls updateUIFromGoogle with null, which does
 * nothing.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jaldato.org.wallclaimerV2.Activities.MainActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.domain.rest.UserResponse;
import jaldato.org.wallclaimerV2.util.DialogUtil;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class GoogleSignInUtil {

    private static final String TAG = "Google sign in ";


    public static void handleSignInResult(Task<GoogleSignInAccount> completedTask, Context context, FirebaseAuth mAuth) {
        try {
            // getResult(ApiException.class) rethrows a failed sign-in as an ApiException, so only
            // a real account reaches the Firebase step.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            firebaseAuthWithGoogle(account, context, mAuth);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());

            updateUIFromGoogle(null, context);
        }
    }

    /**
     * With a null user no dialog is shown and no screen is opened; callers show any error
     * themselves.
     */
    static void updateUIFromGoogle(FirebaseUser user, Context context) {
        if (user != null) {
            String firebaseId = user.getUid();
            ProgressDialog progressDialog = DialogUtil.createProgressDialog(context);
            progressDialog.show();
            // The progress dialog stays up until this first server reply arrives, whatever its
            // outcome; on an error reply no screen is opened.
            WallClaimerApi.doesFirebaseIdExist(firebaseId, response -> {
                if (response.getError() == null) {
                    // A known uid triggers a second request for the user record, so its server id
                    // and username can be cached locally before MainActivity opens.
                    if (response.getResult().isExists()) {
                        //go to home contentMain
                        WallClaimerApi.getUserByFirebaseId(user.getUid(), userIdResponse ->{
                            if(userIdResponse.getError() == null){
                                UserResponse userResponse = userIdResponse.getResult();
                                String username = userResponse.getUsername();
                                context.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);

                                AccountUtil.setHasLoggedIn(context, true);
                                AccountUtil.setMyId(context, userResponse.getId());
                                AccountUtil.setUsername(context, username);
                                context.startActivity(new Intent(context, MainActivity.class));
                            }
                        }).execute();
                    } else{
                        context.startActivity(new Intent(context, pickUsernameActivity.class));
                    }
                }

                // This runs once the nested request has only been queued, so the dialog may close
                // before getUserByFirebaseId answers.
                DialogUtil.dismissProgressDialog(progressDialog);
            }).execute();

        }

    }

    private static void firebaseAuthWithGoogle(GoogleSignInAccount acct, Context context, FirebaseAuth mAuth) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // The ID token exists only because the sign-in options built in LogInSignUpActivity
        // request one with the web client id; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity) context, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d(TAG, "signInWithCredential:success");
                        FirebaseUser user = mAuth.getCurrentUser();
                        updateUIFromGoogle(user, context);
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w(TAG, "signInWithCredential:failure", task.getException());

                        updateUIFromGoogle(null, context);
                        DialogUtil.showDialogOk(context, context.getString(R.string.google_auth_failed));

                    }
                });

    }
}
