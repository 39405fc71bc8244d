/*
 * Hands MessageReceiver each kind of push the server queues for a client: claims, friendship
 * events, general notifications, and a new messaging token. Setup signs in, befriends bob and
 * throws away pushes already queued, so each test sees only the pushes its own actions cause. A
 * claim push starts WallpaperDownloaderService, which stores the picture and claim, sets the
 * wallpapers, updates both widgets and reports the claim as read. Duplicate pushes and pushes for
 * another recipient start nothing. UnavailableMedia replaces the media store, so a failed save can
 * be checked to leave the claim unread and its push usable again.
 */
package jaldato.org.wallclaimerV2.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.FriendsOverviewActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.Widget.Widget;
import jaldato.org.wallclaimerV2.Widget.WidgetTransparent;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;

/** The pushes the server keeps, handed to MessageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    private Application app;
    private Backend.Client me;
    private Backend.Client bob;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        me = Claims.signIn();
        bob = Claims.friendOf(me, "bob");
        me.takePushes();
    }

    @Test
    public void claimPushSetsTheWallpaperStoresTheClaimAndMarksItRead() {
        // Bob sends to me; the push it queues is delivered, and the service it starts is then run
        // by hand.
        long claimId = Claims.send(bob, "hello", me);

        Claims.deliverPushes(me);
        Claims.runStartedService(WallpaperDownloaderService.class);
        // Bob's view of the claim lists who has not read it yet; an empty unread array means my
        // app reported the read.
        Wait.until(() -> bob.call("GET", "/claim/" + claimId, null).contains("\"unread\":[]"));

        assertTrue(new File(app.getFilesDir(), "images/" + claimId + ".jpg").isFile());
        Claim stored = ClaimUtil.getClaimWithId(app, claimId);
        assertEquals(bob.username, stored.getSendersUsername());
        assertEquals("hello", stored.getMessage());
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
        // Exactly one update broadcast per widget provider, in this order: Widget, then
        // WidgetTransparent.
        assertEquals(Arrays.asList(Widget.class.getName(), WidgetTransparent.class.getName()), shadowOf(app).getBroadcastIntents()
                .stream().filter(sent -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction()))
                .map(sent -> sent.getComponent().getClassName()).collect(Collectors.toList()));
    }

    @Test
    public void claimPushForAnotherRecipientOrWithTheSameClaimIdIsIgnored() {
        Claims.send(bob, "hello", me);
        Map<String, String> push = me.takePushes().get(0);
        Map<String, String> forBob = new HashMap<>(push);
        // Copies the first queued push and changes only its recipient field to bob's id, so that
        // check is the one difference.
        forBob.put("recipient", String.valueOf(bob.id));

        Claims.deliver(forBob);
        assertNull(shadowOf(app).getNextStartedService());
        Claims.deliver(push);
        assertEquals(WallpaperDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(app).clearStartedServices();
        // The service from the accepted push was never run, yet the repeat is still dropped. In
        // the unavailable-media test, by contrast, a save that failed lets the same push through
        // again.
        Claims.deliver(push);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The shared pictures while the storage is unavailable: nothing can be added. */
    public static class UnavailableMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * query and insert answer null, so a save into shared pictures gets no row or uri to write
         * to.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void claimThatCannotBeSavedStaysOnTheServerAndTheSamePushFetchesItAgain() {
        // Turns on saving the wallpaper to shared pictures, so the unavailable media store is
        // actually reached.
        app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE).edit().putBoolean("saveWallpaper", true).apply();
        // Registers UnavailableMedia under MediaStore's authority, so media calls in this test
        // reach it.
        Robolectric.setupContentProvider(UnavailableMedia.class, MediaStore.AUTHORITY);
        long claimId = Claims.send(bob, "hello", me);
        Map<String, String> push = me.takePushes().get(0);

        Claims.deliver(push);
        WallpaperDownloaderService service = Claims.runStartedService(WallpaperDownloaderService.class);
        // The service stops itself after the failed save; waiting for that means the server check
        // sees the final state.
        Wait.until(() -> shadowOf(service).isStoppedBySelf());
        // My id is still listed as unread on bob's side, for example "unread":[42] if my id is 42.
        assertTrue(bob.call("GET", "/claim/" + claimId, null).contains("\"unread\":[" + me.id + "]"));
        Claims.deliver(push);
        assertEquals(WallpaperDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lockScreenAndCroppedModeFollowTheSettings() {
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        prefs.edit().putBoolean(app.getString(R.string.changeLockscreen), false).putBoolean("croppedWallpaperMode", true).apply();

        Claims.receive(me, bob, "hello");

        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        // In cropped mode the home-screen bitmap is exactly as wide as the display. With the
        // lock-screen setting off, no lock-screen bitmap is set at all.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels,
                shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void friendshipAndGeneralPushesPostTheirNotifications() {
        // The nanoTime remainder, kept below 100000, makes the usernames differ between runs, for
        // example carol_4271.
        Backend.Client carol = Backend.newUser("carol_" + System.nanoTime() % 100000);
        Backend.Client dave = Backend.newUser("dave_" + System.nanoTime() % 100000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        carol.call("PUT", "/users/friends/add/" + me.id, null);
        Claims.deliverPushes(me);
        // All three notifications here use id 3, so each replaces the one before and is read back
        // under the same id.
        Notification request = shadowOf(notifications).getNotification(3);
        assertEquals(app.getString(R.string.friendship_request_title), request.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(carol.username + app.getString(R.string.friend_request), request.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(FriendsOverviewActivity.class.getName(),
                shadowOf(request.contentIntent).getSavedIntent().getComponent().getClassName());

        me.call("PUT", "/users/friends/add/" + dave.id, null);
        dave.call("PUT", "/users/friends/add/" + me.id, null);
        Claims.deliverPushes(me);
        Notification accept = shadowOf(notifications).getNotification(3);
        assertEquals(dave.username + app.getString(R.string.friendship_accept), accept.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(FriendsOverviewActivity.class.getName(),
                shadowOf(accept.contentIntent).getSavedIntent().getComponent().getClassName());

        Backend.start().sendNotification(me.uid, "New stickers!");
        Claims.deliverPushes(me);
        Notification general = shadowOf(notifications).getNotification(3);
        assertEquals("New stickers!", general.extras.getString(Notification.EXTRA_TITLE));
        // A general notification carries no content intent, so tapping it opens nothing.
        assertNull(general.contentIntent);
    }

    @Test
    public void newTokenGoesToTheServerAndIsStored() {
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);

        // onNewToken is called directly on a created MessageReceiver, the way the messaging
        // library calls it when the token changes.
        Robolectric.buildService(MessageReceiver.class).create().get().onNewToken("fcm-new-token");

        Wait.until(() -> "fcm-new-token".equals(prefs.getString(app.getString(R.string.GCMToken), null)));
        Backend.start().sendNotification(me.uid, "hi");
        // A notification sent to my uid is queued under the new token, which shows the server also
        // received it, not just the preferences.
        assertFalse(Backend.start().takePushes("fcm-new-token").isEmpty());
    }
}
