/*
 * Creates a verified e-mail account, opens LoginActivity from the start screen's link, and tries
 * three log-ins on the same screen: a malformed address, a wrong password, then the right one. The
 * right one ends on username picking because no server user exists for that uid yet.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Wait;

/** E-mail log-in; a verified user goes on like a Google user, bad input is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void verifiedUserGoesOnWrongPasswordAndMalformedEmailRefused() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eve@example.com", "secret1");
        FirebaseAuth.markEmailVerified("eve@example.com");
        // Signed out so the screen starts with no current user.
        FirebaseAuth.getInstance().signOut();

        LogInSignUpActivity start = Robolectric.buildActivity(LogInSignUpActivity.class).setup().get();
        start.findViewById(R.id.loginLink).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        EditText email = login.findViewById(R.id.input_email);
        EditText password = login.findViewById(R.id.input_password);

        email.setText("eve@example");
        password.setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Validation runs inside the click, so no looper idling is needed before reading the
        // error.
        assertEquals(app.getString(R.string.email_malformed), email.getError().toString());

        email.setText("eve@example.com");
        password.setText("secret2");
        login.findViewById(R.id.btn_login).performClick();
        // Runs the sign-in task's completion listener, which sets the wrong-password error.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wrong_password), password.getError().toString());

        password.setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The next screen is not started at once after the click, so the test waits for a started
        // activity.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(pickUsernameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
