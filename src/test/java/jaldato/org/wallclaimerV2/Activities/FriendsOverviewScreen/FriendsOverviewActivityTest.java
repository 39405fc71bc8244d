/*
 * Robolectric tests of the friends overview against the Backend server; each test signs in a fresh
 * numbered user and makes the others through the server API. Helpers drive the screen as a person
 * would: long presses pick an option from a dialog, the add button passes the warning into a
 * search dialog, the menu fires an item, and pull-to-refresh calls the layout's private listener.
 * Each action is then checked three ways, in the shown rows, in the friends FriendsUtil stored
 * locally, and on the server through server(). befriend and server are public static so
 * FriendProfileTest reuses them.
 */
package jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.Dialogs.AddFriendDialog;
import jaldato.org.wallclaimerV2.util.Dialogs.InfoDialog;
import jaldato.org.wallclaimerV2.util.Dialogs.PendingFriendsDialog;
import jaldato.org.wallclaimerV2.util.Dialogs.ReceivedRequestsDialog;
import jaldato.org.wallclaimerV2.util.FriendsUtil;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import wallclaimer.backend.WallClaimerBackend;

/** The friends overview: list, search, requests, against the backend stand-in; the others are its other clients. */
@RunWith(RobolectricTestRunner.class)
public class FriendsOverviewActivityTest {

    /**
     * Header rows; rows() reads each item as a Friend's username, so the headers appear in the
     * list as items whose username is this text.
     */
    private static final String FAV = "Favourites", OTHERS = "Other friends";
    /**
     * Static, raised once per test in signIn, so names made in one test never repeat in another.
     */
    private static int users;

    private WallClaimerBackend backend;
    private Application app;
    private Backend.Client me;

    @Before
    public void signIn() {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // For example, the third test to run signs in as fo_me3.
        String username = "fo_me" + (++users);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(username + "@example.com", "secret123");
        me = Backend.newUser(username, FirebaseAuth.getInstance().getCurrentUser().getUid());
        AccountUtil.setHasLoggedIn(app, true);
        AccountUtil.setMyId(app, me.id);
    }

    private Backend.Client user(String name) {
        // Appends the current counter, so user("bob") in the third test is fo_bob3.
        return Backend.newUser("fo_" + name + users);
    }

    /**
     * Both sides must add each other; a one-sided add leaves a request, SENT for the sender and
     * RECEIVED for the other.
     */
    public static void befriend(Backend.Client a, Backend.Client b) {
        a.call("PUT", "/users/friends/add/" + b.id, null);
        b.call("PUT", "/users/friends/add/" + a.id, null);
    }

    /** A user's relations on the server: username to FRIEND (FRIEND* when a favourite), SENT or RECEIVED. */
    public static Map<String, String> server(Backend.Client c) {
        // Each friendsV2 entry maps user.username to friendType, with "*" appended when favorite
        // is true; a favourite friend gives FRIEND*.
        Map<String, String> relations = new HashMap<>();
        for (JsonElement e : JsonParser.parseString(c.call("GET", "/users/friendsV2", null)).getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            relations.put(entry.getAsJsonObject("user").get("username").getAsString(),
                    entry.get("friendType").getAsString() + (entry.get("favorite").getAsBoolean() ? "*" : ""));
        }
        return relations;
    }

    /**
     * Searches the friends FriendsUtil stored locally; null when the username is not stored.
     */
    private Friend stored(String username) {
        for (Friend f : FriendsUtil.retrieveFriends(app, app.getString(R.string.friendsStorage))) {
            if (f.getUsername().equals(username)) {
                return f;
            }
        }
        return null;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((Friend) list.getItemAtPosition(i)).getUsername());
        }
        return rows;
    }

    /** Row i of a list as its adapter binds it, with its click listeners. */
    private static View row(ListView list, int i) {
        // A null convertView gives a newly bound view, so its listeners belong to row i only.
        return list.getAdapter().getView(i, null, list);
    }

    private static void longPress(ListView list, String username, int option) {
        // The position counts header rows too, and is -1 when the username is not shown.
        int position = rows(list).indexOf(username);
        // The listener is called directly with a null view, then the option index is picked in the
        // dialog; the tests use 0 to toggle favourite and 1 to delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
    }

    /** The pull gesture: the spinner shows, then the layout calls its listener (its animation does not run here). */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // Set first because tests wait for isRefreshing to turn false as the sign that the refresh
        // finished.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The warning before requests and search: OK, or do not show again. */
    private static void warning(int button) {
        // Idling after the click lets the dismissal and any work it posted run before the next
        // step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FriendsOverviewActivity open(String... expectedRows) {
        FriendsOverviewActivity activity = Robolectric.buildActivity(FriendsOverviewActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.ListViewAllFriends);
        // Matches the rows exactly, headers and order included.
        Wait.until(() -> rows(list).equals(Arrays.asList(expectedRows)));
        return activity;
    }

    /** The add button, past the warning, to the search dialog; a query typed, then the debounce. */
    private static AddFriendDialog search(FriendsOverviewActivity activity, String query) {
        activity.findViewById(R.id.fabIndv).performClick();
        warning(DialogInterface.BUTTON_POSITIVE);
        AddFriendDialog dialog = (AddFriendDialog) ShadowDialog.getLatestDialog();
        dialog.input.setText(query);
        // Advancing the clock 400 ms lets the delayed search after typing run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return dialog;
    }

    private static void addFound(AddFriendDialog search) {
        // The adapter stays null until results arrive; the short-query case below never gets one.
        Wait.until(() -> search.listViewSearchResults.getAdapter() != null);
        row(search.listViewSearchResults, 0).findViewById(R.id.ButtonFriendAction).performClick();
    }

    private static void menu(FriendsOverviewActivity activity, int item) {
        activity.findViewById(R.id.ButtonMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked on screen; its listener is called with the chosen item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private void assertLimitDialog(String username) {
        // The limit dialog names the user that could not be added, and its OK button must close
        // it.
        InfoDialog limit = (InfoDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.limit_friends_reached, username),
                ((TextView) limit.findViewById(R.id.TextViewInfoMessage)).getText().toString());
        limit.getOkButton().performClick();
        assertFalse(limit.isShowing());
    }

    @Test
    public void friendsListRefreshFavouritesAndDelete() throws Exception {
        Backend.Client bob = user("bob"), carol = user("carol"), dave = user("dave");
        befriend(me, bob);
        befriend(me, carol);
        // bob is made a favourite on the server, and dave only gets a request from me.
        me.call("PUT", "/users/favorites", "{\"userIds\":[" + bob.id + "]}");
        me.call("PUT", "/users/friends/add/" + dave.id, null);

        // bob sits under Favourites and carol under Other friends; dave is not shown, yet he is
        // stored locally as pending.
        FriendsOverviewActivity activity = open(FAV, bob.username, OTHERS, carol.username);
        assertTrue(stored(bob.username).isFavourite());
        assertEquals(Friend.friendType.FRIEND, stored(carol.username).type);
        assertTrue(stored(dave.username).isPending());
        ListView list = activity.findViewById(R.id.ListViewAllFriends);

        Backend.Client erin = user("erin");
        befriend(me, erin);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // erin, befriended after the screen opened, appears only after the refresh, placed after
        // carol.
        pullToRefresh(swipe);
        Wait.until(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList(FAV, bob.username, OTHERS, carol.username, erin.username), rows(list));

        // Option 0 un-favourites bob and favourites carol, so the two swap sections at once.
        longPress(list, bob.username, 0);
        longPress(list, carol.username, 0);
        assertEquals(Arrays.asList(FAV, carol.username, OTHERS, bob.username, erin.username), rows(list));
        // The server catches up after the calls the long presses made.
        Wait.until(() -> server(me).get(carol.username).equals("FRIEND*") && server(me).get(bob.username).equals("FRIEND"));

        // Option 1 removes erin's row before the server confirms the delete.
        longPress(list, erin.username, 1);
        assertFalse(rows(list).contains(erin.username));
        Wait.until(() -> !server(me).containsKey(erin.username));

        // carol has already dropped me on the server, so the local delete fails: the row goes,
        // then comes back with the failure toast.
        carol.call("DELETE", "/users/friends/delete/" + me.id, null);
        longPress(list, carol.username, 1);
        assertFalse(rows(list).contains(carol.username));
        Wait.until(() -> rows(list).contains(carol.username));
        assertEquals(app.getString(R.string.failed_delete_friend), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchAndAddFriends() {
        Backend.Client zed = user("zed"), zoe = user("zoe"), max = user("max");
        FriendsOverviewActivity activity = open(FAV, OTHERS);
        zoe.call("PUT", "/users/friends/add/" + me.id, null);

        // A two-character query shows no progress and sets no adapter, so no search runs for it.
        AddFriendDialog shortQuery = search(activity, zed.username.substring(0, 2));
        assertEquals(View.GONE, shortQuery.progressBar.getVisibility());
        assertNull(shortQuery.listViewSearchResults.getAdapter());

        // zed never asked, so adding him sends a request: he is stored as pending locally and
        // shows me as RECEIVED.
        addFound(search(activity, zed.username));
        Wait.until(() -> app.getString(R.string.friend_request_sent_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored(zed.username).isPending());
        assertEquals("RECEIVED", server(zed).get(me.username));

        // zoe asked me earlier, so adding her makes her a friend at once and puts her in the list.
        addFound(search(activity, zoe.username));
        Wait.until(() -> app.getString(R.string.friend_added_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(FAV, OTHERS, zoe.username), rows(activity.findViewById(R.id.ListViewAllFriends)));
        assertEquals(Friend.friendType.FRIEND, stored(zoe.username).type);
        assertEquals("FRIEND", server(me).get(zoe.username));

        // With these lowered limits the next add is refused with the limit dialog; finally resets
        // the values even when an assertion fails.
        backend.setLimits(1, 20, 5);
        try {
            addFound(search(activity, max.username));
            Wait.until(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
            assertLimitDialog(max.username);
        } finally {
            backend.setLimits(100, 20, 5);
        }
    }

    @Test
    public void receivedAndPendingRequests() {
        Backend.Client ann = user("ann"), ben = user("ben"), cat = user("cat"), pia = user("pia");
        for (Backend.Client c : Arrays.asList(ann, ben, cat)) {
            c.call("PUT", "/users/friends/add/" + me.id, null);
        }
        me.call("PUT", "/users/friends/add/" + pia.id, null);

        FriendsOverviewActivity activity = open(FAV, OTHERS);
        // The warning appears on its own when the screen opens with requests waiting; its neutral
        // button leads here to the received requests dialog.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        warning(DialogInterface.BUTTON_NEUTRAL);
        ReceivedRequestsDialog received = (ReceivedRequestsDialog) ShadowDialog.getLatestDialog();
        ListView requests = received.listViewReceivedRequests;
        assertEquals(Arrays.asList(ann.username, ben.username, cat.username), rows(requests));

        View first = row(requests, 0);
        Button accept = first.findViewById(R.id.ButtonFriendAccept);
        accept.performClick();
        // Once the server accepts, the button shows the friends text.
        Wait.until(() -> accept.getText().toString().equals(app.getString(R.string.friends_button_status)));
        // the accepted row's view, recycled for the next request, offers it accept and decline
        requests.getAdapter().getView(1, first, requests);
        assertEquals(app.getString(R.string.accept), accept.getText().toString());
        assertTrue(accept.isEnabled());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ButtonFriendDecline).getVisibility());
        // Freshly bound views decline ben and cat, leaving only ann in the list.
        row(requests, 1).findViewById(R.id.ButtonFriendDecline).performClick();
        row(requests, 2).findViewById(R.id.ButtonFriendDecline).performClick();
        Wait.until(() -> requests.getCount() == 1);
        assertEquals(Arrays.asList(ann.username), rows(requests));
        assertEquals("FRIEND", server(me).get(ann.username));
        assertFalse(server(me).containsKey(ben.username) || server(me).containsKey(cat.username));

        // Closing the dialog updates the overview, which then lists ann as a friend.
        received.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(FAV, OTHERS, ann.username), rows(activity.findViewById(R.id.ListViewAllFriends)));
        assertEquals(Friend.friendType.FRIEND, stored(ann.username).type);

        // item2 reopens received requests, now empty, so the no-requests text shows.
        menu(activity, R.id.item2);
        assertEquals(View.VISIBLE, ((ReceivedRequestsDialog) ShadowDialog.getLatestDialog()).textViewNoReceivedRequests.getVisibility());

        menu(activity, R.id.item1);
        ListView pending = ((PendingFriendsDialog) ShadowDialog.getLatestDialog()).listViewPendingFriends;
        assertEquals(Arrays.asList(pia.username), rows(pending));
        Button action = row(pending, 0).findViewById(R.id.ButtonFriendAction);
        // Cancelling the request to pia turns the button to add and clears the server relation;
        // pressing again resends it, giving SENT.
        action.performClick();
        Wait.until(() -> action.getText().toString().equals(app.getString(R.string.add_button_status)));
        assertFalse(server(me).containsKey(pia.username));
        action.performClick();
        Wait.until(() -> action.getText().toString().equals(app.getString(R.string.cancel_button_status)));
        assertEquals("SENT", server(me).get(pia.username));

        action.performClick();
        Wait.until(() -> action.getText().toString().equals(app.getString(R.string.add_button_status)));
        // The request is cancelled first so this press is a new add, which the lowered limits
        // refuse.
        backend.setLimits(1, 20, 5);
        try {
            action.performClick();
            Wait.until(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
            assertLimitDialog(pia.username);
        } finally {
            backend.setLimits(100, 20, 5);
        }
    }
}
