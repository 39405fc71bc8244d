/*
 * Robolectric tests of the username screen, run against the Backend test server. One test types
 * names and lets the main looper run past the typing delay. It then reads the availability error
 * or the end icon of the field, presses check and follows the registration through the progress
 * dialog to the full-name screen and a push to this install. The other test covers a name this
 * Firebase user already registered on an earlier try. Each test creates the Firebase user and the
 * server users before building the activity, and waits with Wait.until for replies that come off
 * the main thread.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Wait;

/** The username is checked while typing, refused when invalid or taken, then registered. */
@RunWith(RobolectricTestRunner.class)
public class pickUsernameActivityTest {

    @Test
    public void checkedWhileTypingThenRegisteredWithTokenAndOnToFullName() {
        Application app = RuntimeEnvironment.getApplication();
        // The name is registered in lower case while the field gets Taken_Name below, so the
        // not-available error shows that a name differing only in case still counts as taken.
        Backend.newUser("taken_name");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("uma@example.com", "secret1");
        // Kept so the push at the end can be addressed to this user on the server.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        pickUsernameActivity activity = Robolectric.buildActivity(pickUsernameActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.username);
        TextInputLayout layout = activity.findViewById(R.id.usernameTextInputLayout);

        name.setText("Taken_Name");
        // Advances the main looper's clock by 500 ms so work posted with a delay after the text
        // change can run; the server's answer is then awaited separately.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Wait.until(() -> layout.getError() != null);
        assertEquals(app.getString(R.string.username_not_available), layout.getError().toString());
        // The invalid error is asserted right after the click with no wait, so a two-character
        // name must be refused on the main thread during the click itself.
        name.setText("ab");
        activity.findViewById(R.id.check_username).performClick();
        assertEquals(app.getString(R.string.username_invalid), layout.getError().toString());

        name.setText("uma_1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Index 2 of getCompoundDrawables is the end-side drawable; it appearing is the sign that
        // the name was checked and found free.
        Wait.until(() -> name.getCompoundDrawables()[2] != null);
        activity.findViewById(R.id.check_username).performClick();
        // The progress dialog stays up through the registration, so save cannot be tapped again.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Registration is treated as finished once the dialog closes; only then are the started
        // activity and stored account checked.
        Wait.until(() -> !progress.isShowing());
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        assertNotNull(shadowOf(app).peekNextStartedActivity());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(pickFullnameActivity.class.getName(), next.getComponent().getClassName());
        // The false default means a missing extra fails the assertion as well.
        assertTrue(next.getBooleanExtra(pickFullnameActivity.ONBOARDING_FLAG, false));
        assertTrue(AccountUtil.getHasLoggedIn(app));
        assertEquals("uma_1", AccountUtil.getUsername(app));

        // The server holds this install's FCM token: a push for the user goes to it, naming myId.
        Backend.start().sendNotification(uid, "hello");
        List<Map<String, String>> pushes = Backend.start().takePushes(FirebaseMessaging.getInstance().getToken().getResult());
        // The push carries the locally stored myId as text under recipient, and only the first
        // delivered push is checked.
        assertEquals(String.valueOf(AccountUtil.getMyId(app)), pushes.get(0).get("recipient"));
    }

    @Test
    public void aNameRegisteredOnAnEarlierTryThatFailedLaterIsTakenAgain() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ray@example.com", "secret1");
        // The earlier try registered the name and stored it, then a later step failed.
        Backend.newUser("ray_1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        AccountUtil.setUsername(app, "ray_1");
        pickUsernameActivity activity = Robolectric.buildActivity(pickUsernameActivity.class).setup().get();
        TextInputLayout layout = activity.findViewById(R.id.usernameTextInputLayout);

        ((EditText) activity.findViewById(R.id.username)).setText("ray_1");
        activity.findViewById(R.id.check_username).performClick();
        // Either outcome ends the wait, so a wrongly shown error fails at once on the next
        // assertion instead of timing out.
        Wait.until(() -> layout.getError() != null || shadowOf(app).peekNextStartedActivity() != null);
        assertNull(layout.getError());
        assertEquals(pickFullnameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountUtil.getHasLoggedIn(app));
    }
}
