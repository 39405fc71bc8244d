package jaldato.org.wallclaimerV2.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import jaldato.org.wallclaimerV2.Activities.MainActivity;
import jaldato.org.wallclaimerV2.Activities.SeePictureFromInternalMemory;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.Services.LikeService;
import jaldato.org.wallclaimerV2.Services.setAsWallpaperService;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;

/** The home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * A new application per test, from Robolectric's environment; used for shadows, string
     * resources and ClaimUtil's storage.
     */
    private Application app;
    /**
     * The signed-in account; claims in these tests are received by it.
     */
    private Backend.Client me;
    /**
     * A friend on both sides, since Claims.friendOf makes each user add the other, so claims
     * between the two users go through.
     */
    private Backend.Client bob;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        me = Claims.signIn();
        bob = Claims.friendOf(me, "bob");
    }

    /**
     * Casts the found view to TextView, so an id that is missing or is not a text view fails the
     * test with an exception rather than an assertion.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetsShowTheLastClaimAndTheirButtonsWork() {
        // A default wallpaper is stored before any click, so the default-wallpaper button has a
        // picture to set; a 30x60 ARGB bitmap is enough.
        ClaimUtil.saveDefaultWallpaper(app, Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888));
        // Claims.receive sends from bob, hands the pushes to MessageReceiver, runs the downloader
        // and waits until the server lists no unread receivers, so the claim is stored before the
        // widgets are built.
        long claimId = Claims.receive(me, bob, "hello");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(Widget.class, R.layout.widget));
        View transparent = widgets.getViewFor(widgets.createWidget(WidgetTransparent.class, R.layout.widget_transparent));
        assertEquals(bob.username, text(widget, R.id.appwidget_claimSender));
        assertEquals("hello", text(widget, R.id.appwidget_claimMessage));
        assertEquals(bob.username, text(transparent, R.id.appwidget_claimSender_transparent));
        assertEquals("hello", text(transparent, R.id.appwidget_claimMessage_transparent));

        widget.findViewById(R.id.appwidget_wallclaimerIcon).performClick();
        // getNextStartedActivity consumes the intent, so the next click's intent is the next one
        // read.
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("claimClick", false));

        widget.findViewById(R.id.appwidget_viewPicture).performClick();
        Intent picture = shadowOf(app).getNextStartedActivity();
        assertEquals(SeePictureFromInternalMemory.class.getName(), picture.getComponent().getClassName());
        // The started picture screen gets the whole Claim, serialized under the key held in the
        // show_claim string, and its id must be the received claim's.
        assertEquals(claimId, ((Claim) picture.getSerializableExtra(app.getString(R.string.show_claim))).getClaimID());

        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        // Holds the current system wallpaper object; the wait below compares references with !=,
        // so any newly set bitmap ends it, even one with the same pixels.
        Bitmap before = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        widget.findViewById(R.id.appwidget_defaultWallpaper).performClick();
        // Runs the first started setAsWallpaperService and skips any other started services before
        // it; if none was started it returns null and the wait then fails after 20 s.
        Claims.runStartedService(setAsWallpaperService.class);
        Wait.until(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != before);

        widget.findViewById(R.id.appwidget_love).performClick();
        Claims.runStartedService(LikeService.class);
        Wait.until(() -> ClaimUtil.isClaimLikedByMe(app, ClaimUtil.getClaimWithId(app, claimId)));
        // Bob's own history must show the like, proving LikeService reached the server and did not
        // only change the local store.
        assertTrue(bob.call("GET", "/claim/history/", null).contains("\"type\":\"LIKE\""));
    }

    @Test
    public void widgetShowsTheLastReceivedClaimWhenTheStoreHasANewerSentOne() {
        Claims.receive(me, bob, "hello");
        Claims.send(me, "for you", bob);
        // openHistory waits until the history's refresh ends, so the store holds the server's list
        // with the sent claim newer than the received one.
        Claims.openHistory();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(Widget.class, R.layout.widget));
        assertEquals(bob.username, text(widget, R.id.appwidget_claimSender));
        assertEquals("hello", text(widget, R.id.appwidget_claimMessage));
    }
}
