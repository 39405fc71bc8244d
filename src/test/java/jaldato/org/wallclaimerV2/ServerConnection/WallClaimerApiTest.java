/*
 * Drives WallClaimerApi calls through their ServerConnection tasks against one backend started
 * once for the class, and checks the result or error each call delivers. Every call gets
 * results::add as its callback. run blocks on the task, drains the main looper so the delivery
 * posted there happens, then takes the oldest collected result. The tests cover parsed and empty
 * results, a typed server error that keeps the login, and three paths that end signed out: a token
 * the server no longer knows, a blocked user, and no token at all.
 */
package jaldato.org.wallclaimerV2.ServerConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.Activities.Account.LogInSignUpActivity;
import jaldato.org.wallclaimerV2.domain.rest.UpdateFullnameResponse;
import jaldato.org.wallclaimerV2.domain.rest.UserResponse;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import wallclaimer.backend.WallClaimerBackend;

/** The ServerConnection branches the jobs rest on, through WallClaimerApi against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WallClaimerApiTest {

    /**
     * Shared by every test in the class; only the blocked-user test uses it directly, to block the
     * signed-in user.
     */
    private static WallClaimerBackend backend;

    /**
     * Filled by the results::add callbacks and emptied first-in first-out by run; each run removes
     * one entry, so a call that delivered nothing makes remove(0) throw.
     */
    private final List<AsyncTaskResult<?>> results = new ArrayList<>();
    private Application app;
    private Backend.Client me;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    /** A signed-in, registered user, with a resumed screen as the app's active context. */
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        me = Claims.signIn();
    }

    /**
     * Waits at most 20 seconds for the background part, so a slow call fails the test instead of
     * hanging. The main looper is then idled so the callback posted to it runs before the list is
     * read.
     */
    private AsyncTaskResult<?> run(ServerConnection<?, ?> connection) throws Exception {
        connection.execute().get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return results.remove(0);
    }

    /**
     * Signed out means three things together: the stored logged-in flag is false, Firebase has no
     * current user, and the next started activity is the log-in screen. getNextStartedActivity
     * consumes that intent, so a second call sees the one after it.
     */
    private void assertSignedOut() {
        assertFalse(AccountUtil.getHasLoggedIn(app));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LogInSignUpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void resultsComeParsedFromJsonOrEmptyForVoid() throws Exception {
        AsyncTaskResult<?> user = run(WallClaimerApi.getMe(results::add));
        assertNull(user.getError());
        assertEquals(me.id, ((UserResponse) user.getResult()).getId());
        assertEquals(me.username, ((UserResponse) user.getResult()).getUsername());

        AsyncTaskResult<?> name = run(WallClaimerApi.updateFullname("Ann Lee", results::add));
        assertEquals("Ann Lee", ((UpdateFullnameResponse) name.getResult()).getFullname());

        // An endpoint with no response body gives a result with neither error nor payload.
        AsyncTaskResult<?> none = run(WallClaimerApi.userSetAvailability(false, results::add));
        assertNull(none.getError());
        assertNull(none.getResult());
    }

    @Test
    public void serverErrorCarriesItsTypeAndKeepsTheUserSignedIn() throws Exception {
        // Relies on there being no friend request toward me.id + 1000. The failure must come back
        // as a ServerError with its parsed type and, unlike the auth failures below, leave the
        // user logged in.
        AsyncTaskResult<?> result = run(WallClaimerApi.cancelFriendRequest(me.id + 1000, results::add));
        assertTrue(result.getError() instanceof ServerError);
        assertEquals(ErrorType.FRIEND_REQUEST_NOT_FOUND, ((ServerError) result.getError()).getErrorType());
        assertTrue(AccountUtil.getHasLoggedIn(app));
    }

    @Test
    public void unknownTokenAnswers401AndSignsOut() throws Exception {
        // Deleting the account on the server leaves the Firebase user in place but unknown to the
        // backend, so the next call is rejected.
        me.call("DELETE", "/users/me", null);

        AsyncTaskResult<?> result = run(WallClaimerApi.getMe(results::add));
        assertNotNull(result.getError());
        // That rejection arrives as a plain error, not a typed ServerError, yet it still ends the
        // session.
        assertFalse(result.getError() instanceof ServerError);
        assertSignedOut();
    }

    @Test
    public void blockedUserIsSignedOutWithTheBlockedNotice() throws Exception {
        backend.block(me.uid);

        AsyncTaskResult<?> result = run(WallClaimerApi.getMe(results::add));
        // Unlike the unknown-token case, a block comes back as a typed ServerError, and it also
        // signs the user out.
        assertEquals(ErrorType.USER_BLOCKED, ((ServerError) result.getError()).getErrorType());
        assertFalse(AccountUtil.getHasLoggedIn(app));
        // A block starts two activities. This first intent is kept for its dialog-title extra, and
        // assertSignedOut then consumes the next one, which must be the log-in screen.
        Intent blocked = shadowOf(app).getNextStartedActivity();
        assertSignedOut();
        assertNotNull(blocked.getStringExtra(LogInSignUpActivity.DIALOG_MESSAGE_TITLE));
    }

    @Test
    public void withoutTokenNoRequestIsSent() throws Exception {
        // With no Firebase user there is nothing to authenticate with. Reading the user back
        // afterwards shows the new name never reached the server, and the logged-in flag ends up
        // false.
        FirebaseAuth.getInstance().signOut();

        AsyncTaskResult<?> result = run(WallClaimerApi.updateFullname("Ann Lee", results::add));
        assertNotNull(result.getError());
        assertFalse(me.call("GET", "/users/me", null).contains("Ann Lee"));
        assertFalse(AccountUtil.getHasLoggedIn(app));
    }
}
