/*
 * Runs LaunchActivity under Robolectric and checks which screen it starts. With no one logged in
 * it starts the log-in chooser. On the first logged-in launch it starts the profile-picture screen
 * flagged as login, and once that question has been asked it starts MainActivity. The second test
 * also checks the picture-conversion flag that the first launch sets.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jaldato.org.wallclaimerV2.Activities.MainActivity;
import jaldato.org.wallclaimerV2.Activities.ProfilePictureActivty;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Wait;

/** The launcher routes by login state and by whether the profile picture was asked once. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private Intent launch() {
        // A logged-in user's first launch converts the old pictures off the UI thread, then routes.
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        // Finishing marks the end of routing, so reading the next started activity earlier could
        // find nothing.
        Wait.until(() -> launch.get().isFinishing());
        return shadowOf(launch.get()).getNextStartedActivity();
    }

    @Test
    public void notLoggedInGoesToLoginScreen() {
        assertEquals(LogInSignUpActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void loggedInAsksProfilePictureOnceThenGoesHome() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the logged-in flag is set; AskedProfilePictureOnce is still unset, so the picture
        // screen comes first.
        AccountUtil.setHasLoggedIn(context, true);

        Intent first = launch();
        assertEquals(ProfilePictureActivty.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra(ProfilePictureActivty.ATLOGIN_FLAG, false));
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("ConvertedFromPNGtoJPG", false));

        // With the question marked as asked, the same logged-in state now leads home.
        prefs.edit().putBoolean(context.getString(R.string.AskedProfilePictureOnce), true).apply();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
