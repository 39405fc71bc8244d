/*
 * Follows a new account from the start screen's sign-up link through SignupActivity, checking both
 * validation errors, the success toast and the hand-off to LoginActivity. It then logs in on that
 * screen with the new, unverified account. It expects the not-verified dialog and the resend view
 * instead of moving on.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jaldato.org.wallclaimerV2.R;

/** Creating an e-mail account; the new user has to verify the address before logging in. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    @Test
    public void accountCreatedThenLogInWaitsForVerification() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signOut();
        LogInSignUpActivity start = Robolectric.buildActivity(LogInSignUpActivity.class).setup().get();
        start.findViewById(R.id.signupLink).performClick();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        EditText email = signup.findViewById(R.id.input_email);
        EditText password = signup.findViewById(R.id.input_password);

        // The malformed e-mail is reported first, while the password is still valid.
        email.setText("new.user@example");
        password.setText("secret1");
        signup.findViewById(R.id.btn_signup).performClick();
        assertEquals(app.getString(R.string.email_malformed), email.getError().toString());
        email.setText("new.user@example.com");
        // Three characters is below the four that the password rule requires.
        password.setText("abc");
        signup.findViewById(R.id.btn_signup).performClick();
        assertEquals(app.getString(R.string.invalid_password), password.getError().toString());

        password.setText("secret1");
        signup.findViewById(R.id.btn_signup).performClick();
        // Idling runs the creation callback, which shows the toast and finishes this screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.please_verify_email), ShadowToast.getTextOfLatestToast());
        assertTrue(signup.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        // Sign-up opens LoginActivity rather than going straight in, because the address is not
        // verified yet.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText("new.user@example.com");
        ((EditText) login.findViewById(R.id.input_password)).setText("secret1");
        // Firebase accepts these credentials, so the refusal comes only from the verification
        // check.
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message dialog is read through its standard message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.email_not_verified), message.getText().toString());
        // The resend view, hidden at start, is shown once this branch is taken.
        assertEquals(View.VISIBLE, login.findViewById(R.id.verify_mail_again).getVisibility());
    }
}
