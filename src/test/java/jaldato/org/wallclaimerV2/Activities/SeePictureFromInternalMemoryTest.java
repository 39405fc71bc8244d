/*
 * Exercises the full-screen claim screen. Its menu sets the picture as wallpaper and shares it,
 * and its report button files a report on the server and then withdraws it. Its likes and
 * receivers bottom sheets keep their lists across recreation. The tests also drive the slider
 * panel with a synthetic upward drag until the screen finishes, and check that a twelve-row likers
 * list overflows and can scroll. Each test signs in "me" with "bob" as a friend, builds claims
 * through the Claims helpers and checks server state through the signed-in client.
 */
package jaldato.org.wallclaimerV2.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.r0adkll.slidr.widget.SliderPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Method;
import java.time.Duration;

import jaldato.org.wallclaimerV2.ClaimReportType;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.Services.setAsWallpaperService;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Dialogs.BottomSheetReceivedLikesFragment;
import jaldato.org.wallclaimerV2.util.Dialogs.BottomSheetSendToFragment;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

/** The full-screen picture of a claim. */
@RunWith(RobolectricTestRunner.class)
public class SeePictureFromInternalMemoryTest {

    private Application app;
    private Backend.Client me;
    private Backend.Client bob;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        me = Claims.signIn();
        bob = Claims.friendOf(me, "bob");
    }

    /**
     * Clicking the anchor opens a popup menu, and the item is then delivered straight to that
     * menu's listener. This works only if the click showed a PopupMenu that has a listener set.
     */
    private static void choose(View anchor, int itemId) {
        anchor.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private boolean reportedOnServer() {
        // A substring check on the history JSON for a HATE-typed report.
        return me.call("GET", "/claim/history/", null).contains("\"type\":\"HATE\"");
    }

    @Test
    public void setAsWallpaperShareAndReportThenCancelTheReport() {
        long claimId = Claims.receive(me, bob, "hello");
        // The claim object, looked up locally by id, travels in the intent under the show_claim
        // key.
        Intent intent = new Intent(app, SeePictureFromInternalMemory.class)
                .putExtra(app.getString(R.string.show_claim), ClaimUtil.getClaimWithId(app, claimId));
        SeePictureFromInternalMemory screen = Robolectric.buildActivity(SeePictureFromInternalMemory.class, intent).setup().get();
        assertEquals(bob.username, ((TextView) screen.findViewById(R.id.fullscreen_sender)).getText().toString());
        assertNull(screen.getSupportActionBar());
        View menu = screen.findViewById(R.id.ButtonMenuPictureInternalMemory);

        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        // Kept for comparison by reference: the wait below ends once the system bitmap is a
        // different object.
        Bitmap before = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        choose(menu, R.id.item1);
        // item1 starts the wallpaper service, which the test then runs so the bitmap can change.
        Claims.runStartedService(setAsWallpaperService.class);
        Wait.until(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != before);

        choose(menu, R.id.item2);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is a file-provider content URI named after the claim id; for example, claim 7
        // gives .../images/7.jpg.
        assertEquals(Uri.parse("content://com.example.wallclaimer.fileprovider/images/" + claimId + ".jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open that content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Button report = screen.findViewById(R.id.fullscreen_report);
        assertEquals(app.getString(R.string.report), report.getText().toString());
        report.performClick();
        PopupMenu reasons = ShadowPopupMenu.getLatestPopupMenu();
        // The reason menu uses each ClaimReportType ordinal as its item id.
        shadowOf(reasons).getOnMenuItemClickListener().onMenuItemClick(reasons.getMenu().findItem(ClaimReportType.HATE.ordinal()));
        // The wait covers the round trip. Once the label reads cancel_report, the server history
        // is expected to hold the report.
        Wait.until(() -> app.getString(R.string.cancel_report).equals(report.getText().toString()));
        assertTrue(reportedOnServer());
        // A second click on the same button withdraws the report, and the label returns to report.
        report.performClick();
        Wait.until(() -> app.getString(R.string.report).equals(report.getText().toString()));
        assertFalse(reportedOnServer());
    }

    @Test
    public void senderSeesWhoLikedAndSwipesTheScreenAway() {
        // me sends to bob and bob likes it, so me, as sender, sees one like.
        long claimId = Claims.send(me, "for you", bob);
        Claims.like(bob, true, claimId);
        ClaimHistoryActivity history = Claims.openHistory();
        Claims.download(history, claimId);
        Claims.row(history, claimId).findViewById(R.id.image_view_claim_element).performClick();
        // The controller is kept so the same screen can be recreated later.
        ActivityController<SeePictureFromInternalMemory> controller = Robolectric.buildActivity(SeePictureFromInternalMemory.class,
                shadowOf(history).getNextStartedActivity()).setup();
        SeePictureFromInternalMemory screen = controller.get();

        assertEquals("1", ((TextView) screen.findViewById(R.id.like_counter)).getText().toString());
        screen.findViewById(R.id.hearts).performClick();
        // Runs the posted fragment transaction so the sheet is in the fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetReceivedLikesFragment likes = (BottomSheetReceivedLikesFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, likes.friendList.size());
        assertEquals(bob.username, likes.friendList.get(0).getUsername());

        // turned while the sheet is open: the system recreates the screen and the sheet
        screen = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the restored sheet is again the first fragment, and its list view still
        // holds bob at position 0.
        likes = (BottomSheetReceivedLikesFragment) screen.getSupportFragmentManager().getFragments().get(0);
        ListView likers = likes.getView().findViewById(R.id.ListViewLikesFrom);
        assertEquals(bob.username, ((Friend) likers.getItemAtPosition(0)).getUsername());
        likes.dismiss();

        // the sheet of receivers, turned while open, keeps its list too
        screen.findViewById(R.id.fullscreen_sender).performClick();
        // Lets the receivers sheet commit before the screen is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        screen = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetSendToFragment sentTo = (BottomSheetSendToFragment) screen.getSupportFragmentManager().getFragments().get(0);
        ListView receivers = sentTo.getView().findViewById(R.id.ListViewSentTo);
        assertEquals(bob.username, ((Friend) receivers.getItemAtPosition(0)).getUsername());
        sentTo.dismiss();

        // The slider panel is the decor view's first child, wrapped around the content.
        SliderPanel panel = (SliderPanel) ((ViewGroup) screen.getWindow().getDecorView()).getChildAt(0);
        int height = panel.getHeight();
        long start = SystemClock.uptimeMillis();
        // The drag starts 10 px above the bottom edge.
        panel.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, height - 10, 0));
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Each of the ten moves goes height/12 further up, 10 ms apart. With a height of 1200
            // the finger goes 1090, 990, down to 190.
            panel.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, height - 10 - step * height / 12, 0));
        }
        // The release at height/6 (200 for a height of 1200) means the drag covers about five
        // sixths of the panel.
        panel.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, height / 6, 0));
        // Each 16 ms frame calls computeScroll to advance the settle animation, for up to 100
        // frames, stopping once the activity is finishing.
        for (int frame = 0; frame < 100 && !screen.isFinishing(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLongListOfLikersTakesTheDragFromItsTop() throws Exception {
        // Twelve friends each receive and like the claim.
        Backend.Client[] likers = Claims.friendsOf(me, 12);
        long claimId = Claims.send(me, "for all", likers);
        for (Backend.Client liker : likers) {
            Claims.like(liker, true, claimId);
        }
        ClaimHistoryActivity history = Claims.openHistory();
        Claims.download(history, claimId);
        Claims.row(history, claimId).findViewById(R.id.image_view_claim_element).performClick();
        SeePictureFromInternalMemory screen = Robolectric.buildActivity(SeePictureFromInternalMemory.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.hearts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.ListViewLikesFrom);
        assertEquals(0, list.getFirstVisiblePosition());
        // Fewer than all twelve rows are visible, so the list overflows.
        assertTrue(list.getLastVisiblePosition() < likers.length - 1);
        // The method is looked up on the list's runtime class with an AbsListView parameter and
        // called with the list itself. getMethod finds it only if it is public.
        Method canScroll = list.getClass().getMethod("canScrollVertically", AbsListView.class);
        canScroll.setAccessible(true);
        assertTrue((Boolean) canScroll.invoke(list, list));
    }
}
