package jaldato.org.wallclaimerV2.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.Activities.ClaimHistoryActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.Services.MessageReceiver;
import jaldato.org.wallclaimerV2.Services.WallpaperDownloaderService;
import jaldato.org.wallclaimerV2.util.Objects.Claim;

/**
 * Claims between the app's signed-in user and other users of the backend stand-in, and the push
 * service's part: handing the pushes the server kept to MessageReceiver, and running the services
 * the app started.
 */
public final class Claims {

    private static int users;

    private Claims() {
    }

    /** Signs the app in as a new registered user, with a resumed screen as the app's active context. */
    public static Backend.Client signIn() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        String username = "me" + (++users) + "_" + System.nanoTime() % 100000;
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(username + "@example.com", "secret123");
        Backend.Client me = Backend.newUser(username, FirebaseAuth.getInstance().getCurrentUser().getUid());
        AccountUtil.setHasLoggedIn(app, true);
        AccountUtil.setMyId(app, me.id);
        return me;
    }

    /** A new user who is a friend of me. */
    public static Backend.Client friendOf(Backend.Client me, String name) {
        Backend.Client friend = Backend.newUser(name + "_" + System.nanoTime() % 100000);
        friend.call("PUT", "/users/friends/add/" + me.id, null);
        me.call("PUT", "/users/friends/add/" + friend.id, null);
        return friend;
    }

    /** That many new friends of me. */
    public static Backend.Client[] friendsOf(Backend.Client me, int count) {
        Backend.Client[] friends = new Backend.Client[count];
        for (int i = 0; i < count; i++) {
            friends[i] = friendOf(me, "f" + i);
        }
        return friends;
    }

    /** The sender claims the receivers' wallpapers with a small picture; returns the claim id. */
    public static long send(Backend.Client sender, String message, Backend.Client... receivers) {
        String claimees = Arrays.stream(receivers).map(receiver -> String.valueOf(receiver.id)).collect(Collectors.joining(","));
        String answer = sender.call("PUT", "/claim/", "{\"claimees\":[" + claimees + "],\"content\":\"" + picture()
                + "\",\"message\":\"" + message + "\"}");
        return JsonParser.parseString(answer).getAsJsonObject().get("id").getAsLong();
    }

    /** The user likes the claim, or takes the like back. */
    public static void like(Backend.Client user, boolean like, long claimId) {
        user.call(like ? "PUT" : "POST", like ? "/claim/respond" : "/claim/respond/delete", "{\"claimId\":" + claimId + ",\"type\":\"LIKE\"}");
    }

    /** Taps the history row's download button and waits for the claim's picture. */
    public static void download(ClaimHistoryActivity history, long claimId) {
        row(history, claimId).findViewById(R.id.view_download).performClick();
        Wait.until(() -> new File(history.getFilesDir(), "images/" + claimId + ".jpg").isFile());
    }

    /** Hands each push the server kept for the user to the app's MessageReceiver. */
    public static void deliverPushes(Backend.Client user) {
        for (Map<String, String> push : user.takePushes()) {
            deliver(push);
        }
    }

    public static void deliver(Map<String, String> push) {
        Robolectric.buildService(MessageReceiver.class).create().get().onMessageReceived(new RemoteMessage(push));
    }

    /** Runs the next service of this class that the app started (others before it are passed over); null if none. */
    public static <T extends Service> T runStartedService(Class<T> serviceClass) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(serviceClass.getName()));
        return intent == null ? null : Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
    }

    /** A claim from the sender to me, received as the app receives it: push, download, stored, marked read. */
    public static long receive(Backend.Client me, Backend.Client sender, String message) {
        long claimId = send(sender, message, me);
        deliverPushes(me);
        runStartedService(WallpaperDownloaderService.class);
        Wait.until(() -> sender.call("GET", "/claim/" + claimId, null).contains("\"unread\":[]"));
        return claimId;
    }

    /** Opens the claim history and waits for the server's history. */
    public static ClaimHistoryActivity openHistory() {
        // the platform starts the manifest's content providers with the app; Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class);
        ClaimHistoryActivity history = Robolectric.buildActivity(ClaimHistoryActivity.class).setup().get();
        SwipeRefreshLayout swipe = history.findViewById(R.id.swipe_layout_claimhistory);
        Wait.until(() -> !swipe.isRefreshing());
        return history;
    }

    /** The history's row of the claim, scrolled to and laid out anew. */
    public static View row(ClaimHistoryActivity history, long claimId) {
        ListView list = history.findViewById(R.id.listview_claimHistory);
        for (int position = 0; position < list.getCount(); position++) {
            if (((Claim) list.getItemAtPosition(position)).getClaimID() == claimId) {
                list.setSelection(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row for claim " + claimId);
    }

    private static String picture() {
        BufferedImage image = new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Base64.getUrlEncoder().encodeToString(out.toByteArray());
    }
}
