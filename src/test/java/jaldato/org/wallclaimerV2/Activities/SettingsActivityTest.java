/*
 * Tests the settings screen against the embedded backend: the profile fetched from the server,
 * each toggle written to preferences, sign-out, and account deletion gated by a Firebase Remote
 * Config flag. It also covers the availability period. The chosen hours go to preferences and to
 * the server, AvailabilityService schedules an alarm, and firing that alarm restores availability
 * and starts the wallpaper downloader. The backend starts once per class and is queried directly
 * through isAvailable, while each test signs in a fresh user and clears the static alarm manager.
 */
package jaldato.org.wallclaimerV2.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.Activities.Account.LogInSignUpActivity;
import jaldato.org.wallclaimerV2.Activities.Account.pickFullnameActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.Services.WallpaperDownloaderService;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.AvailabilityService;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import wallclaimer.backend.WallClaimerBackend;

/** The settings screen: profile, toggles, sign out, delete account, and availability. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Held so tests can ask the server about a user's availability by uid.
     */
    private static WallClaimerBackend backend;

    private Application app;
    private SharedPreferences prefs;
    private Backend.Client me;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        me = Claims.signIn();
        // Stores the username locally, where the screen reads it for the id field.
        AccountUtil.setUsername(app, me.username);
        prefs = app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // Static, so it would keep the AlarmManager of an earlier test's application.
        SettingsActivity.alarmMgr = null;
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Signed out here means three things: the local logged-in flag is cleared, there is no
     * Firebase user, and the login screen is the next started activity.
     */
    private void assertSignedOut() {
        assertFalse(AccountUtil.getHasLoggedIn(app));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LogInSignUpActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void showsTheProfileFromTheServerStoresEachToggleAndSignsOut() throws IOException {
        // Puts a full name and a 20x20 JPEG picture on the server before the screen opens, so both
        // must be fetched from there.
        me.call("POST", "/users/fullname", "Ann Lee");
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // The picture travels as URL-safe base64 in a JSON "content" field.
        me.call("PUT", "/users/profilePicture", "{\"content\":\"" + Base64.getUrlEncoder().encodeToString(jpeg.toByteArray()) + "\"}");
        // The regex pulls the server's picture id out of the profile JSON, to compare with what
        // the screen stores.
        String picture = me.call("GET", "/users/me", null).replaceAll(".*\"profilePicture\":\"([^\"]+)\".*", "$1");

        SettingsActivity settings = open();
        TextView fullname = settings.findViewById(R.id.fullnameTextview);
        // The profile arrives after the screen opens, so the name is polled for.
        Wait.until(() -> fullname.getText().toString().equals("Ann Lee"));
        assertEquals(me.username, ((TextView) settings.findViewById(R.id.userIDTextVIEW)).getText().toString());
        assertEquals("Ann Lee", AccountUtil.getFullname(app));
        assertEquals(picture, prefs.getString("profilePicture", ""));

        settings.findViewById(R.id.saveIncomingWallpapersCheckbox).performClick();
        settings.findViewById(R.id.lockScreenChange_checkbox).performClick();
        settings.findViewById(R.id.useOldImagePickerCheckBox).performClick();
        settings.findViewById(R.id.cardViewCropped).performClick();
        // Each click flips its stored setting; the lockscreen one reads false after its click.
        assertTrue(prefs.getBoolean("saveWallpaper", false));
        assertFalse(prefs.getBoolean(app.getString(R.string.changeLockscreen), true));
        assertTrue(prefs.getBoolean(app.getString(R.string.useOldImagePicker), false));
        assertTrue(prefs.getBoolean("croppedWallpaperMode", false));
        // The two cards are exclusive: choosing swipable stores croppedWallpaperMode false and
        // checks that card.
        settings.findViewById(R.id.cardViewSwipable).performClick();
        assertFalse(prefs.getBoolean("croppedWallpaperMode", true));
        assertTrue(((MaterialCardView) settings.findViewById(R.id.cardViewSwipable)).isChecked());

        // a claim received now is saved once to the pictures, under its name, and still goes to the history
        Backend.Client bob = Claims.friendOf(me, "bob");
        long claimId = Claims.receive(me, bob, "hello");
        // The first content-resolver insert is the saved picture. Its name is Claim_, eight
        // digits, an underscore and six digits, then the sender and the claim id, as in
        // Claim_..._bob_42.jpg.
        ContentValues saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("Claim_\\d{8}_\\d{6}_" + bob.username + "_" + claimId + "\\.jpg"));
        assertEquals("image/jpeg", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertNotNull(ClaimUtil.getClaimWithId(app, claimId));

        settings.findViewById(R.id.newFullName).performClick();
        assertEquals(pickFullnameActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The name button both opens pickFullnameActivity and sets wantsNewFullname.
        assertTrue(prefs.getBoolean("wantsNewFullname", false));

        settings.findViewById(R.id.signOut).performClick();
        // Item 4 of the sign-out dialog signs out, whereas item 0 in the last test makes the user
        // unavailable for one hour.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertSignedOut();
        // Sign-out also clears the stored full name and the toggle preferences.
        assertEquals("", AccountUtil.getFullname(app));
        assertFalse(prefs.contains("saveWallpaper"));
    }

    @Test
    public void deleteAccountButtonShownByRemoteConfigDeletesTheAccountAndSignsOut() {
        // The button is hidden while the remote config flag keeps its default.
        assertEquals(View.GONE, open().findViewById(R.id.buttonDeleteAccount).getVisibility());
        // A default of true for the flag is enough for a screen opened afterwards to show the
        // button.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("show_delete_account_button", true));

        View delete = open().findViewById(R.id.buttonDeleteAccount);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Confirming deletes the account on the server; the sign-out follows asynchronously, hence
        // the wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> !AccountUtil.getHasLoggedIn(app));
        assertSignedOut();
        // The deleted user's client can no longer read its profile, and the call raises
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> me.call("GET", "/users/me", null));
    }

    @Test
    public void unavailableForTheChosenHoursThenAvailableAgainByItselfOrAtOnce() {
        SettingsActivity settings = open();
        CheckBox available = settings.findViewById(R.id.availability_checkbox);
        // Unchecking opens a dialog with four period choices.
        available.performClick();
        ShadowAlertDialog hours = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"1 hour", "2 hours", "8 hours", "14 hours"}, hours.getItems());
        // Index 0 is one hour. The preference goes unavailable, the alarm preferences keep 1, and
        // the server marks the user unavailable.
        hours.clickOnItem(0);
        assertFalse(prefs.getBoolean("available", true));
        assertEquals(1, app.getSharedPreferences("alarm", Context.MODE_PRIVATE).getInt("hoursUnavailable", 0));
        Wait.until(() -> !backend.isAvailable(me.uid));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm is scheduled by AvailabilityService, which the test runs itself.
        Claims.runStartedService(AvailabilityService.class);
        Wait.until(() -> alarms.peekNextScheduledAlarm() != null);

        // While unavailable, a friend's claim is stored but not set as wallpaper.
        long claimId = Claims.send(Claims.friendOf(me, "ann"), "hi", me);
        // While unavailable, the push and the downloader still run. The wait ends once the server
        // no longer reports a pending claim.
        Claims.deliverPushes(me);
        Claims.runStartedService(WallpaperDownloaderService.class);
        Wait.until(() -> !me.call("GET", "/claim/has", null).contains("true"));
        assertNotNull(ClaimUtil.getClaimWithId(app, claimId));
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The time is over: the alarm makes the user available again and fetches pending claims.
        shadowOf(app).clearStartedServices();
        // Firing the alarm stands for the hour running out.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Wait.until(() -> backend.isAvailable(me.uid));
        assertTrue(prefs.getBoolean("available", false));
        assertEquals(WallpaperDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Back on the screen, unavailable again, then checked again: available at once, the alarm cancelled.
        CheckBox again = open().findViewById(R.id.availability_checkbox);
        // A fresh screen reads availability back as checked.
        assertTrue(again.isChecked());
        shadowOf(app).clearStartedServices();
        again.performClick();
        // Index 3 is 14 hours.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Wait.until(() -> !backend.isAvailable(me.uid));
        Claims.runStartedService(AvailabilityService.class);
        Wait.until(() -> alarms.peekNextScheduledAlarm() != null);
        // Checking again ends the period at once: availability is stored, the alarm is cancelled
        // and the server is updated.
        again.performClick();
        assertTrue(prefs.getBoolean("available", false));
        assertNull(alarms.peekNextScheduledAlarm());
        Wait.until(() -> backend.isAvailable(me.uid));
    }

    @Test
    public void hoursPickedInTheSignOutDialogShowHereAndCancellingItKeepsThem() {
        SettingsActivity settings = open();
        CheckBox available = settings.findViewById(R.id.availability_checkbox);
        settings.findViewById(R.id.signOut).performClick();
        // Item 0 of the sign-out dialog sets the same one-hour period as the availability dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Wait.until(() -> !backend.isAvailable(me.uid));
        assertFalse(prefs.getBoolean("available", true));
        // The already open screen's checkbox follows without a reopen.
        assertFalse(available.isChecked());

        // While unavailable, the sign-out dialog dismissed with back leaves the period as it is.
        settings.findViewById(R.id.signOut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Runs any cancel handling the dialog posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("available", true));
        assertFalse(available.isChecked());
        // The chosen hour count stays 1.
        assertEquals(1, app.getSharedPreferences("alarm", Context.MODE_PRIVATE).getInt("hoursUnavailable", 0));
    }
}
