package jaldato.org.wallclaimerV2.Activities.FriendsSendScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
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

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.Activities.MainActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.Services.ClaimService;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import wallclaimer.backend.WallClaimerBackend;

/** Job 11: choosing recipients, the claim limits, and sending through ClaimService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsActivityTest {

    private static WallClaimerBackend backend;
    private static int users;

    private Application app;
    private Backend.Client me;
    private Backend.Client bob;
    private Backend.Client carol;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    /** Me with two friends, Bob a favourite and Carol not, and a request pending with Dave. */
    @Before
    public void signInWithFriends() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int n = ++users;
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sender" + n + "@example.com", "secret123");
        me = Backend.newUser("sender" + n, FirebaseAuth.getInstance().getCurrentUser().getUid());
        AccountUtil.setHasLoggedIn(app, true);
        AccountUtil.setMyId(app, me.id);
        AccountUtil.setUsername(app, me.username);
        bob = befriend("bob" + n);
        carol = befriend("carol" + n);
        me.call("PUT", "/users/favorites", "{\"userIds\":[" + bob.id + "]}");
        me.call("PUT", "/users/friends/add/" + Backend.newUser("dave" + n).id, null);
    }

    @After
    public void resetLimits() {
        backend.setLimits(100, 20, 5);
    }

    private Backend.Client befriend(String username) {
        Backend.Client friend = Backend.newUser(username);
        me.call("PUT", "/users/friends/add/" + friend.id, null);
        friend.call("PUT", "/users/friends/add/" + me.id, null);
        return friend;
    }

    /** The send screen as the preview opens it, once the friends came from the server. */
    private FriendsActivity openWithFriends() throws Exception {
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
        Wait.until(() -> rows(screen).contains(carol.username));
        return screen;
    }

    private ListView list(FriendsActivity screen) {
        return screen.findViewById(R.id.ListViewAllFriends);
    }

    /** The names the list shows, dividers included. */
    private List<String> rows(FriendsActivity screen) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list(screen).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((Friend) adapter.getItem(i)).getUsername());
        }
        return names;
    }

    /** Taps the row (a friend) or the divider's label at this position. */
    private void tap(FriendsActivity screen, int position) {
        ListView list = list(screen);
        android.view.View row = list.getAdapter().getView(position, null, list);
        android.view.View target = row.findViewById(R.id.relative_layout);
        (target != null ? target : row.findViewById(R.id.TextViewDivider)).performClick();
    }

    /** Taps send; returns the intent that starts ClaimService. */
    private Intent send(FriendsActivity screen) {
        Button send = screen.findViewById(R.id.sendButtonEnd);
        assertTrue(send.isEnabled());
        send.performClick();
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ClaimService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @SuppressWarnings("unchecked")
    private List<String> recipients(Intent service) {
        List<String> names = new ArrayList<>();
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
        assertEquals(List.of(favourites, bob.username, others, carol.username), rows(screen));

        tap(screen, 2);
        Button send = screen.findViewById(R.id.sendButtonEnd);
        assertEquals(app.getString(R.string.send_button_text) + " (1)", send.getText().toString());

        screen.findViewById(R.id.fab_search).performClick();
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("bob", false);
        assertEquals(List.of(favourites, bob.username, others), rows(screen));
        tap(screen, 1);
        assertEquals(app.getString(R.string.send_button_text) + " (2)", send.getText().toString());

        Intent service = send(screen);
        assertEquals(List.of(bob.username, carol.username), recipients(service));
        assertFalse(service.getBooleanExtra(ClaimService.WATCHED_REWARDED_AD, true));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildService(ClaimService.class, service).create().startCommand(0, 1);
        Wait.until(() -> ClaimUtil.getClaimsFromMemory(app).size() == 1
                && ClaimUtil.getClaimsFromMemory(app).get(0).getSendStatus() == Claim.SendStatus.SENT);
        Claim sent = ClaimUtil.getClaimsFromMemory(app).get(0);
        assertEquals("hello", sent.getMessage());
        assertTrue(new File(app.getFilesDir(), "images/" + sent.getClaimID() + ".jpg").length() > 0);
        assertTrue(bob.call("GET", "/claim/history/", null).contains("\"id\":" + sent.getClaimID()));
        assertTrue(carol.call("GET", "/claim/history/", null).contains("\"id\":" + sent.getClaimID()));
    }

    /** Over the recipient limit, or with no free claim left, sending goes through a watched ad. */
    @Test
    public void limitsAskForTheRewardedAd() throws Exception {
        backend.setLimits(100, 1, 5);
        FriendsActivity screen = openWithFriends();
        Button send = screen.findViewById(R.id.sendButtonEnd);
        tap(screen, 2);
        assertTrue(send.isEnabled());
        assertEquals(null, send.getCompoundDrawables()[0]);
        tap(screen, 0);
        Wait.until(send::isEnabled);
        assertTrue(send.getCompoundDrawables()[0] != null);
        Intent service = send(screen);
        assertEquals(2, recipients(service).size());
        assertTrue(service.getBooleanExtra(ClaimService.WATCHED_REWARDED_AD, false));

        backend.setLimits(100, 20, 0);
        screen = openWithFriends();
        Button sendAgain = screen.findViewById(R.id.sendButtonEnd);
        Wait.until(() -> sendAgain.getCompoundDrawables()[0] != null);
        tap(screen, 2);
        Wait.until(sendAgain::isEnabled);
        assertTrue(send(screen).getBooleanExtra(ClaimService.WATCHED_REWARDED_AD, false));
    }
}
