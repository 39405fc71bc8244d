/*
 * Robolectric tests for the screen where recipients are chosen for a claim. Before each test a
 * fresh account is signed in with Bob as a favourite friend, Carol as an ordinary friend and a
 * pending request to Dave. The send screen is then opened on a saved JPEG with a message, the way
 * the preview opens it. Helpers read the list's rows, tap rows or section dividers, and tap send,
 * returning the intent that starts ClaimService so its recipient set and rewarded-ad flag can be
 * checked. One test also runs ClaimService on that intent and checks the stored claim, its image
 * file and a recipient's history on the server. The @After method restores the backend limits,
 * because limitsAskForTheRewardedAd changes them on the backend that every test uses.
 */
package jaldato.org.wallclaimerV2.Activities.FriendsSendScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import jaldato.org.wallclaimerV2.Activities.MainActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.Services.ClaimService;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

/** Choosing recipients, the claim limits, and sending through ClaimService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsActivityTest {

    private Application app;
    /**
     * Kept after setup so the tests can compare list rows with the friends' usernames and call the
     * backend as Carol.
     */
    private Backend.Client bob;
    private Backend.Client carol;

    /** Me with two friends, Bob a favourite and Carol not, and a request pending with Dave. */
    @Before
    public void signInWithFriends() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Backend.Client me = Claims.signIn();
        bob = Claims.friendOf(me, "bob");
        carol = Claims.friendOf(me, "carol");
        // Only Bob is marked as a favourite, so Bob lands under the favourites divider and Carol
        // under the other-friends divider.
        me.call("PUT", "/users/favorites", "{\"userIds\":[" + bob.id + "]}");
        // Dave gets a name made unique by nanoTime modulo 100000 and only receives a friend
        // request, so he is no friend; the first test's four-row assertion checks that he is not
        // listed.
        me.call("PUT", "/users/friends/add/" + Backend.newUser("dave" + System.nanoTime() % 100000).id, null);
    }

    @After
    public void resetLimits() {
        // Restores 100, 20 and 5; limitsAskForTheRewardedAd lowers the second value to 1 and the
        // third to 0.
        Backend.start().setLimits(100, 20, 5);
    }

    /** The send screen as the preview opens it, once the friends came from the server. */
    private FriendsActivity openWithFriends() throws Exception {
        // The picture goes under files/saved_images, and its folder and name are passed as extras
        // in the same way the preview passes them.
        File picture = new File(app.getFilesDir(), "saved_images/TempImage1.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Intent intent = new Intent(app, FriendsActivity.class)
                .putExtra(app.getString(R.string.FILENAME), picture.getName())
                .putExtra(app.getString(R.string.FILEFOLDER), picture.getParent())
                .putExtra(app.getString(R.string.claimMessage), "hello");
        FriendsActivity screen = Robolectric.buildActivity(FriendsActivity.class, intent).setup().get();
        // Friends arrive from the server asynchronously, and Carol is the last row, so waiting for
        // her means every position is filled before a test taps by index.
        Wait.until(() -> rows(screen).contains(carol.username));
        return screen;
    }

    /** The names the list shows, dividers included. */
    private List<String> rows(FriendsActivity screen) {
        List<String> names = new ArrayList<>();
        ListView list = screen.findViewById(R.id.ListViewAllFriends);
        // The null check on the adapter returns an empty list while the list is unfilled, which
        // lets Wait.until poll this method without failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Divider rows are Friend items as well, and their username is the divider label, so
            // the labels appear among the names.
            names.add(((Friend) list.getAdapter().getItem(i)).getUsername());
        }
        return names;
    }

    /** Taps the friend's row or the divider's label at this position. */
    private void tap(FriendsActivity screen, int position) {
        ListView list = screen.findViewById(R.id.ListViewAllFriends);
        // The row is built directly from the adapter. A friend row has relative_layout and a
        // divider row has only TextViewDivider, so the click goes to whichever one exists; tapping
        // a divider selects that whole section.
        View row = list.getAdapter().getView(position, null, list);
        View friend = row.findViewById(R.id.relative_layout);
        (friend != null ? friend : row.findViewById(R.id.TextViewDivider)).performClick();
    }

    /** Taps send; returns the intent that starts ClaimService. */
    private Intent send(FriendsActivity screen) {
        Button send = screen.findViewById(R.id.sendButtonEnd);
        // Fails at once if the current selection left the send button disabled.
        assertTrue(send.isEnabled());
        send.performClick();
        // The service may start after the click returns, so the helper waits for it and then takes
        // it off the queue; a later send call therefore sees only its own intent.
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    @SuppressWarnings("unchecked")
    private List<String> recipients(Intent service) {
        List<String> names = new ArrayList<>();
        // Recipients are sent as a serialized TreeSet under "sendToTreeSet", so the names come out
        // in the set's order, which the first test expects to be Bob, then Carol.
        for (Friend f : (TreeSet<Friend>) service.getSerializableExtra("sendToTreeSet")) {
            names.add(f.getUsername());
        }
        return names;
    }

    @Test
    public void friendsAreChosenBySectionAndSearchAndTheClaimIsSent() throws Exception {
        FriendsActivity screen = openWithFriends();
        String favourites = app.getString(R.string.favorites_divider_text);
        String others = app.getString(R.string.other_friends_divider_text);
        // The rows are favourites divider, Bob, other-friends divider, Carol; Dave is left out.
        assertEquals(List.of(favourites, bob.username, others, carol.username), rows(screen));

        // Position 2 is the other-friends divider, so tapping it selects Carol alone, and the
        // button reads "(1)".
        tap(screen, 2);
        Button send = screen.findViewById(R.id.sendButtonEnd);
        assertEquals(app.getString(R.string.send_button_text) + " (1)", send.getText().toString());
        screen.findViewById(R.id.fab_search).performClick();
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("bob", false);
        // With the query "bob", Carol is filtered out but both dividers stay. Tapping position 1
        // adds Bob, and the count becomes 2 even though the chosen Carol is hidden.
        assertEquals(List.of(favourites, bob.username, others), rows(screen));
        tap(screen, 1);
        assertEquals(app.getString(R.string.send_button_text) + " (2)", send.getText().toString());

        Intent service = send(screen);
        assertEquals(List.of(bob.username, carol.username), recipients(service));
        // The default of true makes this fail if the extra is missing; staying within the limits
        // means no ad was needed.
        assertFalse(service.getBooleanExtra(ClaimService.WATCHED_REWARDED_AD, true));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Runs ClaimService directly with the captured intent, using start id 1.
        Robolectric.buildService(ClaimService.class, service).create().startCommand(0, 1);
        Wait.until(() -> ClaimUtil.getClaimsFromMemory(app).stream().anyMatch(c -> c.getSendStatus() == Claim.SendStatus.SENT));
        Claim sent = ClaimUtil.getClaimsFromMemory(app).get(0);
        // Two recipients still give a single stored claim.
        assertEquals(1, ClaimUtil.getClaimsFromMemory(app).size());
        assertEquals("hello", sent.getMessage());
        assertTrue(new File(app.getFilesDir(), "images/" + sent.getClaimID() + ".jpg").length() > 0);
        // The trailing comma stops a prefix match, so a claim id of 12 will not match an id of 123
        // in Carol's history.
        assertTrue(carol.call("GET", "/claim/history/", null).contains("\"id\":" + sent.getClaimID() + ","));
    }

    /** Over the recipient limit, or with no free claim left, sending goes through a watched ad. */
    @Test
    public void limitsAskForTheRewardedAd() throws Exception {
        // The recipient limit is 1.
        Backend.start().setLimits(100, 1, 5);
        FriendsActivity screen = openWithFriends();
        Button send = screen.findViewById(R.id.sendButtonEnd);
        // Carol alone stays within the limit, and the button has no left drawable.
        tap(screen, 2);
        assertTrue(send.isEnabled());
        assertNull(send.getCompoundDrawables()[0]);
        // Tapping the favourites divider at position 0 adds Bob. Two recipients exceed the limit
        // of 1, so a left drawable appears on the button once it is enabled again.
        tap(screen, 0);
        Wait.until(send::isEnabled);
        assertNotNull(send.getCompoundDrawables()[0]);
        Intent service = send(screen);
        assertEquals(2, recipients(service).size());
        // The default of false makes this fail if the extra is missing.
        assertTrue(service.getBooleanExtra(ClaimService.WATCHED_REWARDED_AD, false));

        // With 20 recipients allowed but no free claims, the drawable shows before any friend is
        // chosen, and even a single recipient is sent with the ad flag set.
        Backend.start().setLimits(100, 20, 0);
        FriendsActivity noFreeClaims = openWithFriends();
        Button sendAgain = noFreeClaims.findViewById(R.id.sendButtonEnd);
        Wait.until(() -> sendAgain.getCompoundDrawables()[0] != null);
        tap(noFreeClaims, 2);
        Wait.until(sendAgain::isEnabled);
        assertTrue(send(noFreeClaims).getBooleanExtra(ClaimService.WATCHED_REWARDED_AD, false));
    }
}
