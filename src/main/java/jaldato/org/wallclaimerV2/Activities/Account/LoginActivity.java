/*
 * Validates the typed e-mail and password, then signs in through FirebaseAuth while a
 * non-cancelable progress dialog covers the screen, and branches on the result in the completion
 * listener. An unverified account stays signed in, so the resend view, revealed only in that
 * branch, can later read mAuth.getCurrentUser(). Password reset needs only a well-formed e-mail
 * and reports success alone. credentialsValid is static and shared with SignupActivity, so both
 * screens refuse input by the same rules.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.DialogUtil;

/**
 * Log in with e-mail and password. A verified user goes on like a Google user, through
 * GoogleSignInUtil.updateUIFromGoogle; an unverified one can have the verification mail sent again.
 */
public class LoginActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private EditText emailText;
    private EditText passwordText;
    /**
     * Starts hidden and is made visible only after a successful sign-in whose address is not yet
     * verified.
     */
    private View verifyMailAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mAuth = FirebaseAuth.getInstance();
        emailText = findViewById(R.id.input_email);
        passwordText = findViewById(R.id.input_password);
        verifyMailAgain = findViewById(R.id.verify_mail_again);
        verifyMailAgain.setVisibility(View.GONE);

        findViewById(R.id.btn_login).setOnClickListener(view -> login());
        findViewById(R.id.resetPassword).setOnClickListener(view -> resetPassword());
        verifyMailAgain.setOnClickListener(view -> sendVerificationMail());
        // This screen finishes when opening sign-up, and sign-up starts a fresh LoginActivity when
        // done, so only one of the two stays on the back stack.
        findViewById(R.id.link_signup).setOnClickListener(view -> {
            startActivity(new Intent(this, SignupActivity.class));
            finish();
        });
    }

    /**
     * Shows the error on the field that is refused: a malformed e-mail or a password that breaks
     * Validate's rule. Sign-up checks the same way.
     */
    static boolean credentialsValid(EditText emailText, EditText passwordText) {
        // Checks stop at the first bad field, so with both fields wrong only the e-mail shows an
        // error. The e-mail is trimmed here just as login() trims it before sending. The test's
        // address without a top-level domain fails at this check.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailText.getText().toString().trim()).matches()) {
            emailText.setError(emailText.getContext().getString(R.string.email_malformed));
            return false;
        }
        // The password is not trimmed, so spaces count toward Validate's length rule.
        if (!Validate.isValidPassword(passwordText.getText().toString())) {
            passwordText.setError(passwordText.getContext().getString(R.string.invalid_password));
            return false;
        }
        return true;
    }

    private void login() {
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();

        if (!credentialsValid(emailText, passwordText)) {
            return;
        }

        ProgressDialog progressDialog = DialogUtil.createProgressDialog(this);
        progressDialog.show();
        // The listener is tied to this activity, so it runs on the main thread and is dropped if
        // the activity stops before the task completes.
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, task -> {
            // Dismissed before any branch runs, so no outcome leaves the dialog up.
            DialogUtil.dismissProgressDialog(progressDialog);
            if (task.isSuccessful()) {
                FirebaseUser user = mAuth.getCurrentUser();
                if (user.isEmailVerified()) {
                    GoogleSignInUtil.updateUIFromGoogle(user, this);
                } else {
                    verifyMailAgain.setVisibility(View.VISIBLE);
                    DialogUtil.showDialogOk(this, getString(R.string.email_not_verified));
                }
            } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                passwordText.setError(getString(R.string.wrong_password));
            } else {
                DialogUtil.showDialogOk(this, getString(R.string.login_failed));
            }
        });
    }

    private void resetPassword() {
        String email = emailText.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError(getString(R.string.fill_in_email_to_reset));
            return;
        }
        // A failure gives no feedback; only a sent mail is reported.
        mAuth.sendPasswordResetEmail(email).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                DialogUtil.showDialogOk(this, getString(R.string.email_sent));
            }
        });
    }

    private void sendVerificationMail() {
        FirebaseUser user = mAuth.getCurrentUser();
        // Null when nobody is signed in, and the click then does nothing.
        if (user != null) {
            user.sendEmailVerification().addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    DialogUtil.showDialogOk(this, getString(R.string.email_sent));
                }
            });
        }
    }
}
