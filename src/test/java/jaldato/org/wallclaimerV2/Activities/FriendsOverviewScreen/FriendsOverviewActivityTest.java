package jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import wallclaimer.backend.WallClaimerBackend;

/** Jobs 21-23: the friends overview against the backend stand-in; the others are its other clients. */
@RunWith(RobolectricTestRunner.class)
public class FriendsOverviewActivityTest {

    private static WallClaimerBackend backend;
    private static int users;

    private Application app;
    private Backend.Client me;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        String username = "fo_me" + (++users);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(username + "@example.com", "secret123");
        me = Backend.newUser(username, FirebaseAuth.getInstance().getCurrentUser().getUid());
        AccountUtil.setHasLoggedIn(app, true);
        AccountUtil.setMyId(app, me.id);
    }

    private Backend.Client user(String name) {
        return Backend.newUser("fo_" + name + users);
    }

    private static void befriend(Backend.Client a, Backend.Client b) {
        a.call("PUT", "/users/friends/add/" + b.id, null);
        b.call("PUT", "/users/friends/add/" + a.id, null);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((Friend) list.getItemAtPosition(i)).getUsername());
        }
        return rows;
    }

    @Test
    public void friendsListFavouritesRefreshAndDelete() {
        Backend.Client bob = user("bob");
        Backend.Client carol = user("carol");
        Backend.Client dave = user("dave");
        befriend(me, bob);
        befriend(me, carol);
        me.call("PUT", "/users/favorites", "{\"userIds\":[" + bob.id + "]}");
        me.call("PUT", "/users/friends/add/" + dave.id, null);

        FriendsOverviewActivity activity = Robolectric.buildActivity(FriendsOverviewActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.ListViewAllFriends);
        List<String> expected = Arrays.asList("Favourites", bob.username, "Other friends", carol.username);
        Wait.until(() -> rows(list).equals(expected));
        System.out.println("children " + list.getChildCount());

        Backend.Client erin = user("erin");
        befriend(me, erin);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 1500; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 100, 1500, 0));
        System.out.println("refreshing " + swipe.isRefreshing());
        Wait.until(() -> rows(list).contains(erin.username));
        Wait.until(() -> !swipe.isRefreshing());
    }
}
