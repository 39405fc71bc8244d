/*
 * Robolectric tests of the claim history screen, each starting from a signed-in user with one
 * friend, bob, made in the @Before method. Claims are created, liked or read on the server through
 * the Claims and Backend clients before the history opens. The tests then find list rows by claim
 * id through the list's adapter and click or inspect them. Beyond plain display they check that a
 * recycled row view acts on the claim it is bound to now, that a long seen-by list keeps the drag,
 * and that only friends' profiles open.
 */
package jaldato.org.wallclaimerV2.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

import jaldato.org.wallclaimerV2.Activities.FriendProfileScreen.FriendProfile;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.Dialogs.BottomSheetSendToFragment;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

/** The claim history. */
@RunWith(RobolectricTestRunner.class)
public class ClaimHistoryActivityTest {

    /**
     * Set anew before each test: app is the Robolectric application, me the signed-in user, bob a
     * friend of me.
     */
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
     * Scans every item of the history list by claim id; it returns true at the first match and
     * false on an empty list.
     */
    private static boolean lists(ClaimHistoryActivity history, long claimId) {
        ListView list = history.findViewById(R.id.listview_claimHistory);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Claim) list.getItemAtPosition(i)).getClaimID() == claimId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void historyOfSentAndReceivedClaimsWithMissingPicturesSeenByAndRefresh() throws Exception {
        long received = Claims.receive(me, bob, "hello");
        long sent = Claims.send(me, "for you", bob);
        Claims.like(bob, true, sent);

        ClaimHistoryActivity history = Claims.openHistory();
        // A received claim's row hides its download view, and a sent claim's row hides it once
        // Claims.download has run.
        assertEquals(View.GONE, Claims.row(history, received).findViewById(R.id.view_download).getVisibility());
        View sentRow = Claims.row(history, sent);
        // The counter reads "1" from bob's single like above.
        assertEquals("1", ((TextView) sentRow.findViewById(R.id.like_counter_history)).getText().toString());
        Claims.download(history, sent);
        assertEquals(View.GONE, Claims.row(history, sent).findViewById(R.id.view_download).getVisibility());

        // bob marks his claims read, so the seen-by sheet opened next shows bob as selected.
        bob.call("POST", "/claim/read/", null);
        Claims.row(history, sent).findViewById(R.id.textview_claimSender_or_Receiver).performClick();
        // The seen-by sheet is added as a fragment after the click, so the test waits for the
        // fragment manager to hold it.
        Wait.until(() -> !history.getSupportFragmentManager().getFragments().isEmpty());
        BottomSheetSendToFragment seenBy = (BottomSheetSendToFragment) history.getSupportFragmentManager().getFragments().get(0);
        // The selected flag is set only once the seen-by data has arrived.
        Wait.until(() -> seenBy.friendList.get(0).selected);
        assertEquals(bob.username, seenBy.friendList.get(0).getUsername());

        long newer = Claims.send(bob, "again", me);
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection
        // and called directly in place of the pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(history.findViewById(R.id.swipe_layout_claimhistory))).onRefresh();
        // The claim bob sent after the screen opened shows up only once the refresh has reloaded
        // the list.
        Wait.until(() -> lists(history, newer));
    }

    /** The claim's row view bound anew to another claim, as the list does while scrolling. */
    private static void rebind(ClaimHistoryActivity history, View row, long claimId) {
        ListView list = history.findViewById(R.id.listview_claimHistory);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Claim) list.getItemAtPosition(i)).getClaimID() == claimId) {
                // Passing row as convertView lets an adapter that reuses views bind this claim
                // into the existing view instead of a new one, as happens while scrolling.
                list.getAdapter().getView(i, row, list);
            }
        }
    }

    @Test
    public void aRecycledRowLikesAndDownloadsItsOwnClaim() {
        long received = Claims.receive(me, bob, "hello");
        long liked = Claims.send(me, "for you", bob);
        long other = Claims.send(me, "and you", bob);
        Claims.like(bob, true, liked);
        ClaimHistoryActivity history = Claims.openHistory();

        View row = Claims.row(history, liked);
        rebind(history, row, received);
        // After the view is rebound from the liked claim to the received one, its hearts must be
        // enabled, whatever the earlier binding set.
        assertTrue(row.findViewById(R.id.hearts_history).isEnabled());

        row = Claims.row(history, other);
        // The download starts for other, then the same view is rebound to liked before the file
        // arrives; the picture must be saved under other's id, not liked's.
        row.findViewById(R.id.view_download).performClick();
        rebind(history, row, liked);
        File otherPicture = new File(history.getFilesDir(), "images/" + other + ".jpg");
        File likedPicture = new File(history.getFilesDir(), "images/" + liked + ".jpg");
        // Either file ends the wait, so a picture saved under the wrong id fails the assertions at
        // once.
        Wait.until(() -> otherPicture.isFile() || likedPicture.isFile());
        assertTrue(otherPicture.isFile());
        assertFalse(likedPicture.isFile());
    }

    @Test
    public void aLongSeenByListTakesTheDragFromItsTop() throws Exception {
        // Twelve receivers give more rows than the sheet shows at once.
        Backend.Client[] receivers = Claims.friendsOf(me, 12);
        long sent = Claims.send(me, "for all", receivers);
        ClaimHistoryActivity history = Claims.openHistory();
        Claims.row(history, sent).findViewById(R.id.textview_claimSender_or_Receiver).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView seenBy = ((BottomSheetSendToFragment) history.getSupportFragmentManager().getFragments().get(0))
                .getView().findViewById(R.id.ListViewSentTo);
        assertEquals(0, seenBy.getFirstVisiblePosition());
        // The last visible position stays below 11, so the list overflows its view and can scroll.
        assertTrue(seenBy.getLastVisiblePosition() < receivers.length - 1);
        // getMethod finds a public method with an AbsListView parameter on the list's own class,
        // not View's canScrollVertically(int); invoking it with the list itself must return true.
        Method canScroll = seenBy.getClass().getMethod("canScrollVertically", AbsListView.class);
        canScroll.setAccessible(true);
        assertTrue((Boolean) canScroll.invoke(seenBy, seenBy));
    }

    @Test
    public void aSendersProfileOpensOnlyWhenTheyAreAFriend() {
        Backend.Client carol = Claims.friendOf(me, "carol");
        long fromBob = Claims.send(bob, "hi", me);
        long fromCarol = Claims.send(carol, "bye", me);
        // carol removes me on the server, and the local friends store below holds only bob, so
        // tapping carol's claim must not open a profile.
        carol.call("DELETE", "/users/friends/delete/" + me.id, null);
        Friend friend = new Friend(bob.id, bob.username);
        friend.type = Friend.friendType.FRIEND;
        // Replaces the local friends store with a single entry, bob as FRIEND.
        FriendsUtil.saveFriends(app, app.getString(R.string.friendsStorage), Collections.singletonList(friend));

        ClaimHistoryActivity history = Claims.openHistory();
        Claims.row(history, fromBob).findViewById(R.id.textview_claimSender_or_Receiver).performClick();
        assertEquals(FriendProfile.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        Claims.row(history, fromCarol).findViewById(R.id.textview_claimSender_or_Receiver).performClick();
        // Null here means no activity was started for carol's row; a toast naming her is shown
        // instead.
        assertNull(shadowOf(history).getNextStartedActivity());
        assertEquals(app.getString(R.string.you_and_are_not_friends, carol.username), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnavailableUserIsToldSoOnOpeningTheHistory() {
        // Set before the screen opens, so the notice dialog must already be showing right after
        // openHistory returns.
        app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE).edit().putBoolean("available", false).apply();

        Claims.openHistory();

        TextView notice = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.you_are_unavailable_now), notice.getText().toString());
    }
}
