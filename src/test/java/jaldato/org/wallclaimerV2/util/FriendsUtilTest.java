/*
 * Tests FriendsUtil.cachedVSserverFavos, which picks the server's favourites list or the cached
 * one depending on the modifiedFavoCache flag in the app's shared preferences. With the flag
 * unset, the very server list object is returned. With it set, the cached list is returned and the
 * flag is cleared later, once the cached favourites have reached the server. The server is checked
 * through the befriend and server helpers of FriendsOverviewActivityTest.
 */
package jaldato.org.wallclaimerV2.util;

import static jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.FriendsOverviewActivityTest.befriend;
import static jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.FriendsOverviewActivityTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

/** The favourites cache against the server's list, the rule the friends list's refresh rests on. */
@RunWith(RobolectricTestRunner.class)
public class FriendsUtilTest {

    /**
     * Builds a Friend with the client's server id and username and the given favourite flag.
     */
    private static Friend friend(Backend.Client c, boolean favourite) {
        Friend f = new Friend(c.id, c.username);
        f.setFavourite(favourite);
        return f;
    }

    @Test
    public void cachedFavouritesWinOnlyUntilTheServerHasThem() {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // The app's Firebase user is created first, and its uid is then registered on the backend,
        // so the app's own calls reach the server as this account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("fu_me@example.com", "secret123");
        Backend.Client me = Backend.newUser("fu_me", FirebaseAuth.getInstance().getCurrentUser().getUid());
        AccountUtil.setHasLoggedIn(app, true);
        Backend.Client bob = Backend.newUser("fu_bob"), carol = Backend.newUser("fu_carol");
        befriend(me, bob);
        befriend(me, carol);
        // The two lists give opposite flags for each friend, so the returned list shows which side
        // won.
        List<Friend> serverList = Arrays.asList(friend(bob, true), friend(carol, false));
        List<Friend> cached = Arrays.asList(friend(bob, false), friend(carol, true));

        // assertSame checks identity, so the server list itself must be returned, not a copy.
        assertSame(serverList, FriendsUtil.cachedVSserverFavos(app, serverList, cached));

        // A favourite change that has not reached the server (its update failed) leaves the flag set.
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.sharedPrefs), 0);
        // Setting the flag marks a favourite change that has not reached the server yet.
        prefs.edit().putBoolean(app.getString(R.string.modifiedFavoCache), true).apply();
        assertSame(cached, FriendsUtil.cachedVSserverFavos(app, serverList, cached));
        // Waits until the flag is cleared, which happens only after the cached favourites are
        // sent.
        Wait.until(() -> !prefs.getBoolean(app.getString(R.string.modifiedFavoCache), true));
        // server(me) maps each friend's username to a status string. Carol, a favourite in the
        // cache, now shows FRIEND* on the server, and bob shows plain FRIEND.
        assertEquals("FRIEND*", server(me).get(carol.username));
        assertEquals("FRIEND", server(me).get(bob.username));
    }
}
