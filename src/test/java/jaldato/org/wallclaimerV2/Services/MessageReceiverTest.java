package jaldato.org.wallclaimerV2.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jaldato.org.wallclaimerV2.Widget.Widget;
import jaldato.org.wallclaimerV2.Widget.WidgetTransparent;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;

/** Jobs 13 and 15: pushes reach MessageReceiver; a claim is fetched, stored and set as wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    private Application app;
    private Backend.Client me;
    private Backend.Client bob;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        me = Claims.signIn();
        bob = Claims.friendOf(me, "bob");
    }

    @Test
    public void claimPushSetsTheWallpaperStoresTheClaimAndMarksItRead() {
        long claimId = Claims.send(bob, "hello", me);

        Claims.deliverPushes(me);
        Claims.runStartedService(WallpaperDownloaderService.class);
        Wait.until(() -> bob.call("GET", "/claim/" + claimId, null).contains("\"unread\":[]"));

        assertTrue(new File(app.getFilesDir(), "images/" + claimId + ".jpg").isFile());
        Claim stored = ClaimUtil.getClaimWithId(app, claimId);
        assertEquals(bob.username, stored.getSendersUsername());
        assertEquals("hello", stored.getMessage());
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
        List<String> updated = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(broadcast.getAction())) {
                updated.add(broadcast.getComponent().getClassName());
            }
        }
        assertEquals(Arrays.asList(Widget.class.getName(), WidgetTransparent.class.getName()), updated);
    }
}
