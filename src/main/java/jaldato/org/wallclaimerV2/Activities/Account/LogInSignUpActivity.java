/*
 * Entry screen for users who are not signed in. It offers email login and account creation, which
 * open LoginActivity and SignupActivity. It also offers Google sign-in, which runs the account
 * picker through an activity-result launcher and hands the result to GoogleSignInUtil. Callers can
 * pass a title and message as intent extras to show a dialog with only an OK button on arrival.
 * Back sends the whole task to the background instead of closing this screen.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import jaldato.org.wallclaimerV2.R;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class LogInSignUpActivity extends AppCompatActivity {


    /**
     * Intent extra keys; both must be present for the dialog to appear.
     */
    public static String DIALOG_MESSAGE_TITLE = "modalMessageTitleLogin";
    public static String DIALOG_MESSAGE_CONTENT = "modalMessageContentLogin";
    private final String TAG = getClass().toString();
    private FirebaseAuth mAuth;

    private GoogleSignInClient mGoogleSignInClient;

    boolean hasLoggedIn = false;

    public LogInSignUpActivity() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and orientation are set before super.onCreate so they apply when the window is
        // built.
        setTheme(R.style.AppTheme);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Context context = getApplicationContext();



        super.onCreate(savedInstanceState);

        this.hasLoggedIn = AccountUtil.getHasLoggedIn(context);


        // A user already marked logged in is sent on to LoginActivity, but this screen still
        // finishes its own setup below.
        if(hasLoggedIn){
            goToLoginactivity();
        }

        setContentView(R.layout.activity_log_in_sign_up);

        TextView tw = (TextView)findViewById(R.id.appname);
        // Loads the font from the assets folder; if the file is missing, createFromAsset throws.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"FuturaLT-Bold.ttf");
        tw.setTypeface(typeface);

        // mAuth is passed to GoogleSignInUtil, which signs in with it; the options built next
        // request the ID token that it exchanges for a Firebase credential.
        mAuth = FirebaseAuth.getInstance();

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        findViewById(R.id.sign_in_login_google_button).setOnClickListener(view -> {
            googleSignInClicked(view);
        });

        String modalTitle = getIntent().getStringExtra(DIALOG_MESSAGE_TITLE);
        String modalContent = getIntent().getStringExtra(DIALOG_MESSAGE_CONTENT);

        if (modalTitle != null && modalContent != null){
            createPopupDialog(modalTitle, modalContent);
        }
    }

    private void createPopupDialog(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        // The listener is empty, so the button only closes the dialog.
        builder.setPositiveButton(getString(R.string.OK_button_text), (dialogInterface, i) -> {

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Public with a View parameter, which is the signature a layout onClick attribute needs.
     */
    public void logInButtonClicked(View view) {
        goToLoginactivity();
    }

    public void createAccountButtonClicked(View view) {
        goToSignupActivity();
    }

    /**
     * Registered as a field initializer because registration must happen before the activity is
     * started.
     */
    private final ActivityResultLauncher<Intent> googleSignInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),result -> {

                Intent data = result.getData();

                // A result without a data intent is ignored, so nothing happens and no message is
                // shown.
                if (data != null) {
                    Task<GoogleSignInAccount> task =
                            GoogleSignIn.getSignedInAccountFromIntent(data);
                    // The activity itself is passed because GoogleSignInUtil casts the context to
                    // Activity for its Firebase listener.
                    GoogleSignInUtil.handleSignInResult(task, this, mAuth);
                }
            });


    private void googleSignInClicked(View view) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        googleSignInLauncher.launch(signInIntent);
    }


    private void goToLoginactivity() {

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void goToSignupActivity() {

        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
    }



    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onBackPressed() {
        // Keeps the activity and its task alive instead of returning to whatever launched it.
        moveTaskToBack(true);
    }




}
