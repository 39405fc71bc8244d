/*
 * Exercises ClaimService on claims that fail and on the moderation answers the server can give,
 * for a signed-in user whose one friend is bob. send writes a small JPEG and runs the service
 * directly on an intent built the way the recipients screen builds it. Network loss is made by
 * clearing the shadow ConnectivityManager's active network, and the NetworkInfo saved in setup
 * puts it back. Rows of the history screen are built straight from its ListView adapter, so clicks
 * on them run the adapter's own handlers. reset restores the backend limits and moderation that
 * tests change.
 */
package jaldato.org.wallclaimerV2.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.TreeSet;

import jaldato.org.wallclaimerV2.Activities.ClaimHistoryActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Error.BlockAndWarnUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

/** A failed claim in the history (retry, delete), and the content warning and block of a sent claim. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClaimServiceTest {

    private Application app;
    private Backend.Client bob;
    private ConnectivityManager connectivity;
    /**
     * The active network captured before any test clears it, kept so a simulated outage can be
     * ended.
     */
    private NetworkInfo network;

    @Before
    public void signInWithAFriend() {
        app = RuntimeEnvironment.getApplication();
        bob = Claims.friendOf(Claims.signIn(), "bob");
        connectivity = app.getSystemService(ConnectivityManager.class);
        network = connectivity.getActiveNetworkInfo();
    }

    @After
    public void reset() {
        // Same limits the retry test uses to let a send through again, so a refusal set by one
        // test can't carry into the next.
        Backend.start().setLimits(100, 20, 5);
        // In these tests a moderation answer of null lets the picture through and the claim
        // reaches SENT, unlike the warning and block strings used below.
        Backend.start().setModeration(picture -> null);
    }

    /** Runs ClaimService on the intent, as its worker thread would. */
    private void run(Intent intent) {
        // Calls onHandleIntent on the test thread, so send and retry return only after the
        // service's synchronous work. The parts that finish later are awaited with Wait.until.
        Robolectric.buildService(ClaimService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Sends a new claim to Bob as the recipients screen starts it. */
    private void send(String message) throws Exception {
        // The service reads the picture from the folder and name passed as extras, so the file
        // must exist before run. A 40×30 bitmap compressed at quality 80 keeps it small but
        // non-empty.
        File picture = new File(app.getFilesDir(), "saved_images/TempImage1.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Bundle b = new Bundle();
        // Recipients travel as a serialized TreeSet of Friend; this one-element set makes bob the
        // only receiver.
        b.putSerializable("sendToTreeSet", new TreeSet<>(List.of(new Friend(bob.id, bob.username))));
        run(new Intent(app, ClaimService.class).putExtras(b)
                .putExtra(app.getString(R.string.FILENAME), picture.getName())
                .putExtra(app.getString(R.string.FILEFOLDER), picture.getParent())
                .putExtra(app.getString(R.string.claimMessage), message));
    }

    private Claim newest() {
        // Relies on getClaimsFromMemory listing the most recent claim first; with no claim stored,
        // get(0) throws.
        return ClaimUtil.getClaimsFromMemory(app).get(0);
    }

    /** The row the history shows for this claim, or null. */
    private View row(ClaimHistoryActivity history, long claimId) {
        ListView list = history.findViewById(R.id.listview_claimHistory);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Claim) list.getAdapter().getItem(i)).getClaimID() == claimId) {
                // getView gets no recycled view, so every call builds a fresh row for the claim as
                // the adapter holds it now. Callers fetch the row again after each change instead
                // of keeping an old one.
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** Taps the row's retry sign and runs the ClaimService it starts. */
    private void retry(ClaimHistoryActivity history, long claimId) {
        // Clearing first makes getNextStartedService return the service this click starts rather
        // than an earlier one. TEMP_ID must carry the claim's own id, which links the retry to the
        // stored failed claim.
        shadowOf(app).clearStartedServices();
        row(history, claimId).findViewById(R.id.view_retry).performClick();
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(claimId, retry.getLongExtra("TEMP_ID", 0));
        run(retry);
    }

    @Test
    public void failedClaimIsRetriedFromTheHistoryAndDeletedByLongPress() throws Exception {
        // The text holds '+', spaces and '%', so its URL-encoded form checked on the server
        // differs visibly from the raw text.
        String message = "Lake 2+2 at 18h, 100% sure";
        // With no active network, the send ends FAILED locally.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(message);
        long failed = newest().getClaimID();
        assertEquals(Claim.SendStatus.FAILED, newest().getSendStatus());
        ClaimHistoryActivity history = Claims.openHistory();
        assertEquals(View.VISIBLE, row(history, failed).findViewById(R.id.view_retry).getVisibility());
        assertEquals(message, ((TextView) row(history, failed).findViewById(R.id.textview_claimMessage)).getText().toString());

        // connected again, but the server refuses this time: the claim stays FAILED, to be retried again
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Backend.start().setLimits(100, 20, 0);
        retry(history, failed);
        // retry sets SENDING at once; the server's refusal only lands later, hence the wait for
        // FAILED.
        assertEquals(Claim.SendStatus.SENDING, newest().getSendStatus());
        Wait.until(() -> newest().getSendStatus() == Claim.SendStatus.FAILED);
        Backend.start().setLimits(100, 20, 5);
        retry(history, failed);
        Wait.until(() -> newest().getSendStatus() == Claim.SendStatus.SENT);
        // The id is read again after the send; the downloaded picture is looked up as
        // images/<id>.jpg with this id.
        long sent = newest().getClaimID();
        String bobsHistory = bob.call("GET", "/claim/history/", null);
        // The trailing comma pins the exact id. For example, an id of 12 must not match "id":123,
        // in bob's history.
        assertTrue(bobsHistory.contains("\"id\":" + sent + ","));
        assertTrue(bobsHistory.contains("\"message\":\"" + URLEncoder.encode(message, "UTF-8") + "\""));
        assertTrue(new File(app.getFilesDir(), "images/" + sent + ".jpg").length() > 0);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // An empty message is accepted; offline, this claim fails like the first.
        send("");
        long second = newest().getClaimID();
        // Lets updates posted to the main thread reach the history before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(history, sent));
        // retried, then deleted before the service came to the retry: nothing is left to send
        shadowOf(app).clearStartedServices();
        row(history, second).findViewById(R.id.view_retry).performClick();
        // The retry intent is only captured here. The delete below therefore happens between
        // starting the retry and the service handling it.
        Intent retryOfDeleted = shadowOf(app).getNextStartedService();
        row(history, second).findViewById(R.id.view_retry).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The retry of a claim that was deleted must neither resend nor recreate it. The sent
        // claim stays the only one in memory.
        run(retryOfDeleted);
        assertNull(row(history, second));
        assertEquals(1, ClaimUtil.getClaimsFromMemory(app).size());
        assertEquals(sent, newest().getClaimID());
    }

    @Test
    public void claimAnsweredWithABareServerErrorWaitsFailedForARetry() throws Exception {
        // Moderation that throws makes the server fail without a typed answer. The claim then ends
        // FAILED, like an offline send, so it can be retried.
        Backend.start().setModeration(picture -> {
            throw new IllegalStateException("moderation is down");
        });
        send("");
        Wait.until(() -> newest().getSendStatus() == Claim.SendStatus.FAILED);
    }

    @Test
    public void contentWarningDropsTheClaimAndBlockIsKeptForTheHomeScreen() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.sharedPrefs), 0);
        Backend.start().setModeration(picture -> "CONTENT_WARNING");
        send("");
        // A content warning removes the claim from memory entirely instead of leaving it FAILED.
        Wait.until(() -> prefs.getBoolean(BlockAndWarnUtil.SHOW_WARNING, false));
        assertTrue(ClaimUtil.getClaimsFromMemory(app).isEmpty());

        Backend.start().setModeration(picture -> "CONTENT_BLOCKED");
        send("");
        Wait.until(() -> prefs.getBoolean(BlockAndWarnUtil.SHOW_BLOCKED, false));
        // A block keeps the claim stored, still SENDING, and only raises the preference flag.
        assertEquals(Claim.SendStatus.SENDING, newest().getSendStatus());
    }
}
