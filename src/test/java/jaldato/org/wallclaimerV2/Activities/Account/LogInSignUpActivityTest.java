/*
 * Drives the Google button of LogInSignUpActivity under Robolectric, answers the account chooser
 * with a canned result, and checks where the app goes next. The first sign-in for an account with
 * no server user lands on username picking. After the test registers a username for that Firebase
 * uid, a second sign-in goes home and stores the login state, id and username locally.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jaldato.org.wallclaimerV2.Activities.MainActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Wait;

/** Google sign-in; a new uid picks a username, a known uid goes home. */
@RunWith(RobolectricTestRunner.class)
public class LogInSignUpActivityTest {

    private Application app;

    @Before
    public void signedOut() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts without a Firebase user, so the chooser path is taken.
        FirebaseAuth.getInstance().signOut();
    }

    /** Taps the Google button and hands back the account chooser's answer. */
    private String signInWithGoogle(String accountId) {
        LogInSignUpActivity activity = Robolectric.buildActivity(LogInSignUpActivity.class).setup().get();
        activity.findViewById(R.id.sign_in_login_google_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clears what the click queued, so the wait below sees only the activity started after the
        // result.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, GoogleSignIn.signInResultIntent(accountId));
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newGoogleUserPicksUsernameKnownUserGoesHome() {
        assertEquals(pickUsernameActivity.class.getName(), signInWithGoogle("google-ann"));

        Backend.Client ann = Backend.newUser("google_ann", FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Signing out forces the second run through the whole Google flow again.
        FirebaseAuth.getInstance().signOut();
        assertEquals(MainActivity.class.getName(), signInWithGoogle("google-ann"));
        assertTrue(AccountUtil.getHasLoggedIn(app));
        // The stored id must match the one the backend gave at registration.
        assertEquals(ann.id, AccountUtil.getMyId(app));
        assertEquals("google_ann", AccountUtil.getUsername(app));
    }
}
