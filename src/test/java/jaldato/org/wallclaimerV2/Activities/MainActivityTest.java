package jaldato.org.wallclaimerV2.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.Error.BlockAndWarnUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static int users;
    private Context app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        String username = "home_user" + (++users);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(username + "@example.com", "secret123");
        Backend.Client me = Backend.newUser(username, FirebaseAuth.getInstance().getCurrentUser().getUid());
        AccountUtil.setHasLoggedIn(app, true);
        AccountUtil.setMyId(app, me.id);
        prefs = app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
    }

    private String startedBy(MainActivity home, int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeOpensScreensAsksForUpdateSendsTokenAndReplaysWarning() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("force_new_minimum_version", "93"));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("force_update_required", true));
        prefs.edit().putBoolean(BlockAndWarnUtil.SHOW_WARNING, true).apply();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Wait.until(() -> token.equals(prefs.getString(app.getString(R.string.GCMToken), "")));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals(app.getString(R.string.new_version_available_message), shadowOf(update).getMessage());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != update);

        assertEquals(SettingsActivity.class.getName(), startedBy(home, R.id.settingsButton));
        assertEquals(InfoActivity.class.getName(), startedBy(home, R.id.infoButton));
        assertEquals(ClaimHistoryActivity.class.getName(), startedBy(home, R.id.claimHistoryButton));
        assertEquals("jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.FriendsOverviewActivity", startedBy(home, R.id.FriendsBUTTON));
    }
}
