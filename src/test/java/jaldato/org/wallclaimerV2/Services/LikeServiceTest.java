/*
 * Covers likes from both sides, for a signed-in user befriended with bob. As recipient, the user's
 * taps on a heart start LikeService, which the test runs by hand. As sender, the pushes delivered
 * to the user update the responses stored with the claim and post one notification per claim,
 * keyed by the claim id. Results that arrive after the service returns are awaited with
 * Wait.until. notifiedClaim reads back the Claim serialized into the intent a notification opens.
 */
package jaldato.org.wallclaimerV2.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.like.LikeButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import jaldato.org.wallclaimerV2.Activities.ClaimHistoryActivity;
import jaldato.org.wallclaimerV2.Activities.SeePictureFromInternalMemory;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;

/** Likes on a received claim, and the sender's side of them. */
@RunWith(RobolectricTestRunner.class)
public class LikeServiceTest {

    private Application app;
    private Backend.Client me;
    private Backend.Client bob;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        me = Claims.signIn();
        bob = Claims.friendOf(me, "bob");
    }

    private boolean likedOnServer() {
        // Bob's history includes the claim with its responses; this substring test on the raw JSON
        // is true if any LIKE is present.
        return bob.call("GET", "/claim/history/", null).contains("\"type\":\"LIKE\"");
    }

    @Test
    public void likeFromTheHistoryRowAndUnlikeFromTheFullScreenView() {
        long claimId = Claims.receive(me, bob, "hello");
        ClaimHistoryActivity history = Claims.openHistory();

        // The tap only starts LikeService; the stored liked state and the server are checked once
        // the run's result has arrived.
        Claims.row(history, claimId).findViewById(R.id.hearts_history).performClick();
        Claims.runStartedService(LikeService.class);
        Wait.until(() -> ClaimUtil.isClaimLikedByMe(app, ClaimUtil.getClaimWithId(app, claimId)));
        assertTrue(likedOnServer());

        Claims.row(history, claimId).findViewById(R.id.image_view_claim_element).performClick();
        // Tapping the picture starts the full-screen view. Its intent is replayed to build that
        // activity, whose heart must already show the like made from the row.
        Intent fullScreen = shadowOf(history).getNextStartedActivity();
        SeePictureFromInternalMemory picture = Robolectric.buildActivity(SeePictureFromInternalMemory.class, fullScreen).setup().get();
        LikeButton heart = picture.findViewById(R.id.hearts);
        assertTrue(heart.isLiked());
        heart.performClick();
        Claims.runStartedService(LikeService.class);
        // Unliking removes the response, leaving the stored claim with an empty list.
        Wait.until(() -> ClaimUtil.getClaimWithId(app, claimId).getResponses().isEmpty());
        assertFalse(likedOnServer());
    }

    @Test
    public void restartedWithoutItsIntentAfterTheProcessWasKilledTheServiceStops() {
        LikeService service = Robolectric.buildService(LikeService.class).create().get();
        // Android passes a null intent when it restarts a sticky service after its process was
        // killed. With nothing to act on, the service must stop itself.
        service.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The sender's app: its claim, with the picture, in the history. */
    private long sentAndShownInHistory(Backend.Client... receivers) {
        long claimId = Claims.send(me, "for you", receivers);
        // The claim is downloaded from the opened history, so the sender's app stores it with its
        // picture before any push arrives.
        Claims.download(Claims.openHistory(), claimId);
        return claimId;
    }

    @Test
    public void senderIsNotifiedOfTheLikesAndItsClaimCountsThemUntilTakenBack() {
        Backend.Client carol = Claims.friendOf(me, "carol");
        long claimId = sentAndShownInHistory(bob, carol);

        Claims.like(bob, true, claimId);
        Claims.deliverPushes(me);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the claim id cast to int, which gives one notification per claim.
        Notification like = shadowOf(notifications).getNotification((int) claimId);
        assertEquals("You received a \u2764\ufe0f from: " + bob.username, like.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SeePictureFromInternalMemory.class.getName(), shadowOf(like.contentIntent).getSavedIntent().getComponent().getClassName());
        // The claim carried by the open intent must be this one, not another.
        assertEquals(claimId, notifiedClaim(claimId).getClaimID());
        assertEquals(1, ClaimUtil.getClaimWithId(app, claimId).getResponses().size());
        Claims.like(carol, true, claimId);
        Claims.deliverPushes(me);
        // Each liker adds one response: bob, then carol, gives 2.
        assertEquals(2, ClaimUtil.getClaimWithId(app, claimId).getResponses().size());

        // taken back while the notification shows and another like remains: still stored
        Claims.like(bob, false, claimId);
        Claims.deliverPushes(me);
        // Taking back removes only that liker's response, 2 to 1, then 1 to 0 once carol takes
        // hers back too.
        assertEquals(1, ClaimUtil.getClaimWithId(app, claimId).getResponses().size());
        Claims.like(carol, false, claimId);
        Claims.deliverPushes(me);
        assertEquals(0, ClaimUtil.getClaimWithId(app, claimId).getResponses().size());
    }

    @Test
    public void aLikeCountsOnceWhenTheHistoryBroughtItBeforeThePush() {
        long claimId = Claims.send(me, "for you", bob);
        // Bob likes before the sender's app has the claim, so opening the history brings the like
        // in first. The later push for the same like must not add a second response, and the count
        // stays 1.
        Claims.like(bob, true, claimId);
        Claims.openHistory();

        Claims.deliverPushes(me);
        assertEquals(1, ClaimUtil.getClaimWithId(app, claimId).getResponses().size());
        Claims.like(bob, false, claimId);
        Claims.deliverPushes(me);
        assertEquals(0, ClaimUtil.getClaimWithId(app, claimId).getResponses().size());
    }

    @Test
    public void eachLikeNotificationOpensItsOwnClaimAsItIsNow() {
        long first = sentAndShownInHistory(bob);
        long second = sentAndShownInHistory(bob);
        // Both likes arrive in one delivery; each notification must still open its own claim, not
        // the last one delivered.
        Claims.like(bob, true, first);
        Claims.like(bob, true, second);
        Claims.deliverPushes(me);

        assertEquals(second, notifiedClaim(second).getClaimID());
        // After bob takes back the first like, that claim's notification opens the claim as now
        // stored, with 0 responses.
        Claims.like(bob, false, first);
        Claims.deliverPushes(me);
        assertEquals(first, notifiedClaim(first).getClaimID());
        assertEquals(0, notifiedClaim(first).getResponses().size());
    }

    private Claim notifiedClaim(long claimId) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The Claim is taken from the show_claim extra of the notification's content intent, as it
        // was when the notification was last posted.
        Intent opens = shadowOf(shadowOf(notifications).getNotification((int) claimId).contentIntent).getSavedIntent();
        return (Claim) opens.getSerializableExtra(app.getString(R.string.show_claim));
    }
}
