/*
 * Validates input with LoginActivity.credentialsValid and creates the Firebase account behind a
 * progress dialog. On success it asks Firebase to mail a verification link and returns to the
 * log-in screen. Failures show the exception's own message.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.DialogUtil;

/**
 * Creates an account with e-mail and password and sends the verification mail; the user then logs
 * in on LoginActivity once the address is verified.
 */
public class SignupActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private EditText emailText;
    private EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mAuth = FirebaseAuth.getInstance();
        emailText = findViewById(R.id.input_email);
        passwordText = findViewById(R.id.input_password);

        findViewById(R.id.btn_signup).setOnClickListener(view -> signup());
        findViewById(R.id.link_login).setOnClickListener(view -> goToLogin());
    }

    private void signup() {
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();

        // Same rules and same field errors as the log-in screen.
        if (!LoginActivity.credentialsValid(emailText, passwordText)) {
            return;
        }

        ProgressDialog progressDialog = DialogUtil.createProgressDialog(this);
        progressDialog.show();
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(this, task -> {
            DialogUtil.dismissProgressDialog(progressDialog);
            if (task.isSuccessful()) {
                // The verification send is neither awaited nor checked; the toast and the move to
                // log-in happen whatever its outcome.
                task.getResult().getUser().sendEmailVerification();
                Toast.makeText(this, getString(R.string.please_verify_email), Toast.LENGTH_LONG).show();
                goToLogin();
            } else {
                // Shown verbatim, so the wording comes from Firebase, not from the app's strings.
                DialogUtil.showDialogOk(this, task.getException().getMessage());
            }
        });
    }

    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing keeps sign-up off the back stack once log-in opens.
        finish();
    }
}
