/*
 * Tests that AvailabilityService ends an unavailable period hoursUnavailable after the start
 * stored in the "alarm" preferences. Each test signs in a fresh user and marks it unavailable both
 * on the backend and in the app's "available" preference, so a change on either side can be seen.
 * check() writes a start time and hour count, then creates and starts the service. Before the end,
 * an elapsed-realtime wakeup alarm for AvailableAgain must be set for the rest of the period, and
 * nothing changes. After the end, the backend and the preference both say available, and
 * WallpaperDownloaderService is started exactly once.
 */
package jaldato.org.wallclaimerV2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import jaldato.org.wallclaimerV2.Activities.SettingsActivity;
import jaldato.org.wallclaimerV2.Broadcastreceivers.AvailableAgain;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.Services.WallpaperDownloaderService;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import wallclaimer.backend.WallClaimerBackend;

/** The availability rule: the unavailable period ends hoursUnavailable after its stored start. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityServiceTest {

    /**
     * One hour in milliseconds, 3,600,000, which still fits an int before the widening.
     */
    private static final long HOUR = 60 * 60 * 1000;
    /**
     * Kept for the class so the test can query the server's availability hook.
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
    public void unavailable() {
        app = RuntimeEnvironment.getApplication();
        me = Claims.signIn();
        // Sets the server to unavailable first, so the later check of backend.isAvailable can only
        // pass if the service made the user available again.
        me.call("PUT", "/users/setavailable/false", null);
        prefs = app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        prefs.edit().putBoolean("available", false).apply();
        // Static, so it would keep the AlarmManager of an earlier test's application.
        SettingsActivity.alarmMgr = null;
    }

    /**
     * Stores the start as startedAgo ms before now. For example, check(2 * HOUR - 60 * 1000, 2)
     * puts it 1 h 59 min ago, so 60 s of the 2 hours remain.
     */
    private void check(long startedAgo, int hours) {
        app.getSharedPreferences("alarm", Context.MODE_PRIVATE).edit()
                .putLong("timeInMillis", System.currentTimeMillis() - startedAgo).putInt("hoursUnavailable", hours).apply();
        Robolectric.buildService(AvailabilityService.class).create().startCommand(0, 1);
    }

    @Test
    public void beforeItsEndAnAlarmIsSetForTheRestAfterItTheUserIsAvailableAgain() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        check(2 * HOUR - 60 * 1000, 2);
        // The alarm is awaited rather than read at once, so work the service hands to other
        // threads has time to post.
        Wait.until(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The trigger must be about 60 s after the current elapsed realtime, within 10 s, which
        // allows for the time between writing the start and the service reading the clock.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() - 60 * 1000) < 10000);
        assertEquals(AvailableAgain.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertFalse(prefs.getBoolean("available", true));
        // While the period runs, no service may be started, so the downloader must not run early.
        assertNull(shadowOf(app).getNextStartedService());

        // The start is now 2 h 1 s ago, so the period ended a second ago and the service must make
        // the user available.
        check(2 * HOUR + 1000, 2);
        Wait.until(() -> backend.isAvailable(me.uid));
        assertTrue(prefs.getBoolean("available", false));
        assertEquals(WallpaperDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // started once, so the claims are fetched once
        assertNull(shadowOf(app).getNextStartedService());
    }
}
