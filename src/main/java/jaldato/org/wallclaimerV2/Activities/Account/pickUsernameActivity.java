package jaldato.org.wallclaimerV2.Activities.Account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import jaldato.org.wallclaimerV2.Activities.SettingsActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.util.DialogUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;


/**
 * First onboarding step. It checks and registers the username, stores and uploads the FCM token,
 * loads the user id, then opens the full name screen in onboarding mode.
 */
public class pickUsernameActivity extends AppCompatActivity {
    private static final String TAG = "pickUserNameActivity";


    private TextInputEditText nickNameEditText;
    private TextInputLayout usernameTextInputLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_username);

        Button mSaveButton = findViewById(R.id.check_username);
        mSaveButton.setTypeface(Typeface.createFromAsset(getAssets(), "Arvo-Bold.ttf"));

        nickNameEditText = findViewById(R.id.username);
        usernameTextInputLayout = findViewById(R.id.usernameTextInputLayout);

        //WhileTyping check if it's available
        checkNickNameValidDuringTyping(nickNameEditText, usernameTextInputLayout);

        mSaveButton.setOnClickListener(view -> registerUserAndLogin());
    }


    /**
     * the function main part of the username setup screen, it will check if the username is valid and if it already exists.
     * if everything is fine the user will be registered with it.
     */
    private void registerUserAndLogin() {
        usernameTextInputLayout.setError(null);
        String username = nickNameEditText.getText().toString();
        // The local format check runs before any request, so invalid names never reach the server.
        if (!Validate.isValidNickName(username)) {
            usernameTextInputLayout.setError(getString(R.string.username_invalid));
        } else {
            userNameChecker(username);
        }
    }


    /**
     * will request {@link WallClaimerApi} to check if username is available
     *
     * @param username
     */
    private void userNameChecker(final String username) {
        ProgressDialog progressDialog = DialogUtil.createProgressDialog(pickUsernameActivity.this);
        progressDialog.show();
        WallClaimerApi.isUsernameAvailable(username, asyncTaskResult -> {
            if (asyncTaskResult.getError() == null) {
                // A name this user registered on an earlier try counts as available to them.
                boolean usernameAvailable = asyncTaskResult.getResult().isAvailable() || username.equals(AccountUtil.getUsername(getApplicationContext()));
                System.out.println(usernameAvailable);
                if (usernameAvailable) {
                    // registerUser keeps the dialog up and dismisses it once onboarding stops or goes on.
                    registerUser(username, progressDialog);
                    return;
                } else {
                    usernameTextInputLayout.setError(getString(R.string.username_not_available));
                }
            }
            // This runs on every outcome but registration. On a request error no message is shown.
            DialogUtil.dismissProgressDialog(progressDialog);
        }).execute();
    }

    /**
     * attach a listener to the view and start trying to contact the server for the given pattern of username
     *
     * @param nickNameEditText
     */
    private void checkNickNameValidDuringTyping(EditText nickNameEditText, TextInputLayout usernameTextInputLayout) {
        // Each edit cancels the pending check and posts a new one 500 ms later, so the server is
        // asked only after a pause in typing.
        nickNameEditText.addTextChangedListener(new TextWatcher() {

            Handler handler = new Handler(Looper.getMainLooper());
            Runnable workRunnable;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                handler.removeCallbacks(workRunnable);
                String input = editable.toString();
                workRunnable = () -> isUsernameAvailabeDuringTyping(input, nickNameEditText, usernameTextInputLayout);
                //the delay should ignore the search-method-calling while still typing
                handler.postDelayed(workRunnable, 500);
            }
        });
    }


    /**
     * tries to access the server to check if the provided username is valid and not taken already. does these requests while the user still enters the
     * value into the edittext. if the entered username is valid, a checkmark will be shown next to the text field
     *
     * @param editText {@link EditText} with the should-be username
     * @param inputLayout {@link TextInputLayout} that holds the error messages
     */
    private void isUsernameAvailabeDuringTyping(final String username, final EditText editText, TextInputLayout inputLayout) {
        // The checkmark and error are cleared first, so a stale state from earlier text never
        // stays visible.
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        inputLayout.setError(null);

        // only check while a user is signed in
        if (FirebaseAuth.getInstance().getCurrentUser() == null)
            return;
        // The queued snapshot (username) is compared as plain text with the field's current text, so
        // this only matches while the field still holds that exact text.
        String input = editText.getText().toString();
        boolean textUnchanged = input.equals(username);

        // If the field changed since the snapshot, nothing is shown here; the newer queued check
        // handles it.
        if (textUnchanged) {
            if (Validate.isValidNickName(username)) {
                WallClaimerApi.isUsernameAvailable(username, asyncTaskResult -> {
                    // A reply for text no longer in the field is dropped; the newer check answers.
                    if (asyncTaskResult.getError() == null && username.equals(editText.getText().toString())) {
                        boolean usernameAvailable = asyncTaskResult.getResult().isAvailable() || username.equals(AccountUtil.getUsername(getApplicationContext()));
                        System.out.println(usernameAvailable);
                        if (usernameAvailable) {
                            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            // A right-hand checkmark marks the name as available.
                            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done_test, 0);
                        } else {
                            inputLayout.setError(getString(R.string.username_not_available));
                        }
                    }
                }).execute();
            } else {
                inputLayout.setError(getString(R.string.username_invalid));
            }
        }
    }


    /**
     * will handle connection to {@link WallClaimerApi} to save this user into the server database
     *
     * @param username The username you want to register with
     */
    private void registerUser(final String username, final ProgressDialog progressDialog) {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user there is no uid to register, so the dialog is closed and the
        // user stays on this screen.
        if (firebaseUser == null) {
            DialogUtil.dismissProgressDialog(progressDialog);
            return;
        }
        WallClaimerApi.registerUser(username, firebaseUser.getUid(), asyncTaskResult -> {
            // A retry after a later step failed: the server already holds this name for this user.
            boolean registeredBefore = username.equals(AccountUtil.getUsername(getApplicationContext()));
            if (asyncTaskResult.getError() == null || registeredBefore) {
                final String usernameResult = registeredBefore ? username : asyncTaskResult.getResult().getUsername();
                if (usernameResult == null) {
                    DialogUtil.dismissProgressDialog(progressDialog);
                    return;
                }

                // The username is stored before the token steps, so it stays stored even if a
                // later step fails.
                AccountUtil.setUsername(getApplicationContext(), usernameResult);
                // Get the FCM token
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    // When the token fetch fails, the user stays on this screen with the username
                    // already registered.
                    if (!task.isSuccessful()) {
                        Log.w("PickUsernameActivity", "Fetching FCM token failed", task.getException());
                        DialogUtil.dismissProgressDialog(progressDialog);
                        return;
                    }

                    // Get new FCM token
                    final String token = task.getResult();
                    if (token == null) {
                        DialogUtil.dismissProgressDialog(progressDialog);
                        return;
                    }

                    SharedPreferences prefs = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The token is saved locally before the upload, so it is kept even if
                    // updateToken fails.
                    editor.putString(getString(R.string.GCMToken), token);
                    editor.apply();

                    WallClaimerApi.updateToken(token, asyncTaskResult1 -> {
                        if (asyncTaskResult1.getError() != null) {
                            // a failed token registration signs the user out again
                            Toast.makeText(this, "DEV: Token not transmitted", Toast.LENGTH_SHORT).show();
                            // If the token upload fails, the user is signed out instead of
                            // continuing onboarding.
                            SettingsActivity.signOut(this);
                            DialogUtil.dismissProgressDialog(progressDialog);
                            return;
                        }

                        WallClaimerApi.getMe(asyncTaskResult2 -> {
                            if (asyncTaskResult2.getError() == null) {
                                // The id and logged-in state are set only after all earlier steps
                                // succeed. The onboarding extra then makes the full name screen
                                // set the wallpaper and add the extra claim.
                                AccountUtil.setMyId(getApplicationContext(), asyncTaskResult2.getResult().getId());
                                AccountUtil.setHasLoggedIn(this, true);
                                Intent startViewerIntent = new Intent(pickUsernameActivity.this, pickFullnameActivity.class);
                                startViewerIntent.putExtra(pickFullnameActivity.ONBOARDING_FLAG, true);
                                startActivity(startViewerIntent);
                            }
                            DialogUtil.dismissProgressDialog(progressDialog);
                        }).execute();
                    }).execute();
                });
            } else {
                DialogUtil.dismissProgressDialog(progressDialog);
            }
        }).execute();
    }
}
