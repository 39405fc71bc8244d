/*
 * Robolectric tests of a friend's profile screen, with server state read back through
 * FriendsOverviewActivityTest.server. The first test builds me and three other users on the
 * server, opens the friends overview and clicks bob's row. It builds the profile from the intent
 * that click started, then checks the name, the picture and its zoomed screen, the favourite
 * checkbox, the friends-of-friend buttons and deletion. The second builds the profile from a
 * hand-made intent carrying a Friend the local list never held, and deletes it. Both poll with
 * Wait.until because server replies and Glide loads finish after the click.
 */
package jaldato.org.wallclaimerV2.Activities.FriendProfileScreen;

import static jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.FriendsOverviewActivityTest.befriend;
import static jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.FriendsOverviewActivityTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.Activities.FriendProfilePictureActivty;
import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.FriendsOverviewActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

/** A friend's profile opened from the friends list, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {

    /** Whether Glide has put a picture (not the placeholder) into the view, after its cross-fade. */
    private static boolean loaded(ImageView view) {
        Drawable shown = view.getDrawable();
        // Glide's cross-fade wraps the previous drawable and the new one in a TransitionDrawable;
        // layer 1 holds the new picture.
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        // A placeholder that is not a bitmap, or no drawable at all, counts as not loaded.
        return shown instanceof BitmapDrawable;
    }

    /**
     * Binds a fresh row view for username's item and returns its action button; a missing name
     * throws AssertionError so the failure names the user.
     */
    private static Button action(ListView list, String username) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((Friend) list.getItemAtPosition(i)).getUsername().equals(username)) {
                return list.getAdapter().getView(i, null, list).findViewById(R.id.ButtonFriendAction);
            }
        }
        throw new AssertionError(username + " not listed");
    }

    @Test
    public void friendProfilePictureInfoAndFriendsOfFriend() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("fp_me@example.com", "secret123");
        // Tying me to the current Firebase uid makes the app's calls act as me on the server.
        Backend.Client me = Backend.newUser("fp_me", FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Marks the local account as signed in as me before any screen is built.
        AccountUtil.setHasLoggedIn(app, true);
        AccountUtil.setMyId(app, me.id);
        Backend.Client bob = Backend.newUser("fp_bob"), carol = Backend.newUser("fp_carol"), gina = Backend.newUser("fp_gina");
        bob.call("POST", "/users/fullname", "Bob Brown");
        // The relative path resolves against the test's working directory, so the upload bytes
        // come from the project's own drawable.
        byte[] upload = Files.readAllBytes(Paths.get("src/main/res/drawable/onboarding.png"));
        // The picture is sent as URL-safe Base64 inside a JSON content field.
        bob.call("PUT", "/users/profilePicture", "{\"content\":\"" + Base64.getUrlEncoder().encodeToString(upload) + "\"}");
        // bob's friends are me, carol and gina, yet the profile's friends-of-friend list is
        // expected to hold two, so me is left out of it.
        befriend(me, bob);
        befriend(me, carol);
        befriend(bob, carol);
        befriend(bob, gina);

        FriendsOverviewActivity overview = Robolectric.buildActivity(FriendsOverviewActivity.class).setup().get();
        ListView friends = overview.findViewById(R.id.ListViewAllFriends);
        // Four rows are the two section headers and the two friends; position 2 is the first
        // friend after both headers, fp_bob.
        Wait.until(() -> friends.getCount() == 4);
        friends.performItemClick(null, 2, 2);
        Intent intent = shadowOf(overview).getNextStartedActivity();
        // Built from the clicked row's intent, so the profile gets the Friend that the overview
        // passed.
        FriendProfile profile = Robolectric.buildActivity(FriendProfile.class, intent).setup().get();
        assertEquals("Bob Brown", ((TextView) profile.findViewById(R.id.profileFullname)).getText().toString());
        assertEquals("@fp_bob", ((TextView) profile.findViewById(R.id.profileName)).getText().toString());
        ImageView picture = profile.findViewById(R.id.ImageViewProfilePictureFriend);
        Wait.until(() -> loaded(picture));

        picture.performClick();
        // Robolectric only records the started intent, so the zoom screen is built by hand from
        // it.
        Intent zoom = shadowOf(profile).getNextStartedActivity();
        assertEquals(FriendProfilePictureActivty.class.getName(), zoom.getComponent().getClassName());
        FriendProfilePictureActivty zoomed = Robolectric.buildActivity(FriendProfilePictureActivty.class, zoom).setup().get();
        ImageView photo = zoomed.findViewById(R.id.photoView_ProfilePicture);
        Wait.until(() -> loaded(photo));

        CheckBox favourite = profile.findViewById(R.id.favo_checkbox);
        // The checkbox flips at once, while the server shows FRIEND* only after the favourite call
        // lands.
        favourite.performClick();
        assertTrue(favourite.isChecked());
        Wait.until(() -> "FRIEND*".equals(server(me).get("fp_bob")));

        ListView friendsOfFriend = profile.findViewById(R.id.ListViewFriendsOfFriend);
        Wait.until(() -> friendsOfFriend.getCount() == 2);
        // carol is already a friend of me, so her row offers a disabled button with the friends
        // text.
        assertFalse(action(friendsOfFriend, "fp_carol").isEnabled());
        assertEquals(app.getString(R.string.friends_button_status), action(friendsOfFriend, "fp_carol").getText().toString());
        Button add = action(friendsOfFriend, "fp_gina");
        // Adding gina sends a request: the button turns to cancel and gina's server view lists me
        // as RECEIVED.
        add.performClick();
        Wait.until(() -> add.getText().toString().equals(app.getString(R.string.cancel_button_status)));
        assertEquals("RECEIVED", server(gina).get("fp_me"));
        // The row is bound again to get the button in its current state before cancelling.
        Button cancel = action(friendsOfFriend, "fp_gina");
        cancel.performClick();
        Wait.until(() -> cancel.getText().toString().equals(app.getString(R.string.add_button_status)));
        assertFalse(server(gina).containsKey("fp_me"));

        profile.findViewById(R.id.buttonDeleteFriend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirm click; the profile then finishes once the
        // server delete returns.
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(profile::isFinishing);
        assertFalse(server(me).containsKey("fp_bob"));
    }

    /** The profile of a friend that the local list does not hold (it was never fetched): delete asks and goes through. */
    @Test
    public void friendNotStoredLocallyIsDeletedFromTheProfile() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.Client me = Claims.signIn(), dan = Claims.friendOf(me, "fp_dan");

        // The Friend goes in as the friendPassed extra with an empty third argument, and nothing
        // is put into the local friends store.
        Intent intent = new Intent(app, FriendProfile.class).putExtra(app.getString(R.string.friendPassed), new Friend(dan.id, dan.username, ""));
        FriendProfile profile = Robolectric.buildActivity(FriendProfile.class, intent).setup().get();
        profile.findViewById(R.id.buttonDeleteFriend).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation title is formatted with the friend's username.
        assertEquals(app.getString(R.string.sure_delete_friend, dan.username), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(profile::isFinishing);
        assertFalse(server(me).containsKey(dan.username));
    }
}
