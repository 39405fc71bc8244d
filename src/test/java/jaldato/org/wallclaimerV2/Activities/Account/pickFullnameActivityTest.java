/*
 * Tests pickFullnameActivity in its two uses against a test backend, with a user signed in before
 * each test. In onboarding it seeds a placeholder claim and starts the wallpaper service with the
 * onboarding image. It then refuses a name with a digit, saves a valid name locally and on the
 * server, and moves to the profile-picture screen. Opened from settings, it shows the current name
 * and hides Skip. On save it returns to settings with CLEAR_TOP and sets the wantsNewFullname
 * preference to false.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jaldato.org.wallclaimerV2.Activities.ProfilePictureActivty;
import jaldato.org.wallclaimerV2.Activities.SettingsActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.Services.setAsWallpaperService;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.ClaimUtil;

/** The full name, in onboarding and changed later from the settings. */
@RunWith(RobolectricTestRunner.class)
public class pickFullnameActivityTest {

    private Application app;
    /**
     * Backend client of the signed-in user, used to read and seed the server-side name.
     */
    private Backend.Client me;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        me = Claims.signIn();
    }

    private String serverFullname() {
        // Reads fullname from the JSON of GET /users/me, so checks see the server's copy, not the
        // local one.
        return JsonParser.parseString(me.call("GET", "/users/me", null)).getAsJsonObject().get("fullname").getAsString();
    }

    private Intent saveName(pickFullnameActivity activity, String fullname) {
        ((EditText) activity.findViewById(R.id.fullname)).setText(fullname);
        activity.findViewById(R.id.ButtonSave).performClick();
        // The move onward is awaited rather than expected at once after the click.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void onboardingSetsWallpaperAndPlaceholderClaimRefusesInvalidNameThenGoesToPicture() {
        Intent start = new Intent(app, pickFullnameActivity.class).putExtra(pickFullnameActivity.ONBOARDING_FLAG, true);
        pickFullnameActivity activity = Robolectric.buildActivity(pickFullnameActivity.class, start).setup().get();
        // Claim id -1 identifies the placeholder put in memory during onboarding setup.
        assertEquals(-1, ClaimUtil.getClaimsFromMemory(app).get(0).getClaimID());
        Intent service = shadowOf(app).peekNextStartedService();
        assertEquals(setAsWallpaperService.ONBOARDING_IMAGE_URI, service.getStringExtra(setAsWallpaperService.IMAGE_URI));
        // The read defaults to true, so false proves the extra was set to false.
        assertFalse(service.getBooleanExtra(setAsWallpaperService.SHOW_TOAST, true));
        Claims.runStartedService(setAsWallpaperService.class);
        // Waits until the system wallpaper bitmap exists, which shows the service actually set it.
        Wait.until(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        ((EditText) activity.findViewById(R.id.fullname)).setText("F4y");
        activity.findViewById(R.id.ButtonSave).performClick();
        TextInputLayout layout = activity.findViewById(R.id.fullNameTextInputLayout);
        // The digit makes the name invalid, and the error goes on the TextInputLayout rather than
        // the EditText.
        assertEquals(app.getString(R.string.not_a_valid_full_name), layout.getError().toString());

        Intent next = saveName(activity, "Fay Smith");
        assertEquals(ProfilePictureActivty.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ProfilePictureActivty.ATLOGIN_FLAG, false));
        // Both copies of the name are checked: the local one through AccountUtil and the server's.
        assertEquals("Fay Smith", AccountUtil.getFullname(app));
        assertEquals("Fay Smith", serverFullname());
    }

    @Test
    public void changedFromSettingsReturnsToSettings() {
        // The server and local copies start with the old name, so the prefilled text and the
        // change can be told apart.
        me.call("POST", "/users/fullname", "Gus Old");
        AccountUtil.setFullname(app, "Gus Old");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clears what setting up SettingsActivity queued, so the next intent is the one the click
        // starts.
        shadowOf(app).clearNextStartedActivities();
        settings.findViewById(R.id.newFullName).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        pickFullnameActivity activity = Robolectric.buildActivity(pickFullnameActivity.class, open).setup().get();
        assertEquals("Gus Old", ((EditText) activity.findViewById(R.id.fullname)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ButtonSkip).getVisibility());

        Intent next = saveName(activity, "Gus New");
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP returns to the settings screen already on the stack instead of stacking
        // another.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Gus New", serverFullname());
        // Read with a default of true, so false shows the save wrote the preference.
        assertFalse(app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE)
                .getBoolean("wantsNewFullname", true));
    }
}
