/*
 * Foreground service that sends or removes the current user's like on a locally stored claim.
 * onCreate puts the service in the foreground with a "sending like" notification and, through
 * showNotification, also assigns notificationManager, which onStartCommand later uses.
 * onStartCommand looks up the claim by the ID in the intent, shows a toast and calls the like or
 * undo API. Its callback changes the stored reactions only when the call succeeds, then always
 * broadcasts CLAIM_UPDATED, refreshes the widget and stops the service.
 */
package jaldato.org.wallclaimerV2.Services;

import static android.content.ContentValues.TAG;
import static jaldato.org.wallclaimerV2.Services.ClaimService.CLAIM_UPDATED;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.ClaimResponseType;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.Objects.ResponseReaction;
import jaldato.org.wallclaimerV2.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public class LikeService extends Service {
	private String CHANNEL_ID = "likeService";
	private int Notification_id = 6789;
	private NotificationManager notificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// The foreground notification uses ID 1, which differs from Notification_id cancelled in
		// onStartCommand.
		startForeground(1, showNotification());
	}

	/**
	 * Creates the channel on Android O and later before the notification is handed to
	 * startForeground, and stores the NotificationManager for later cancels.
	 */
	private Notification showNotification() {
		NotificationCompat.Builder notificationBuilder = createNotification(getString(R.string.notification_sendingLike));

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "notificationChannel", importance);
			notificationChannel.setDescription("Sending like");

			try {
				notificationManager.createNotificationChannel(notificationChannel);
			} catch (NullPointerException e) {
				Log.d(TAG, "onHandleIntent: anrdoid O nullpointer");
			}
		}

		return notificationBuilder.build();
	}

	private NotificationCompat.Builder createNotification(String message) {
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.wallclaimer_icon_notification)
				.setContentTitle(message)
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT);

	}

	@Override
	public IBinder onBind(Intent intent) {
		// TODO: Return the communication channel to the service.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Context context = getApplicationContext();
		// A sticky restart after the process was killed brings no intent, and the like it was sending is lost.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// A missing extra counts as a like, not an unlike.
		boolean isLike = intent.getBooleanExtra("isLike", true);
		// Defaults to claim ID 0; if no stored claim matches, the service stops without calling
		// the server.
		long claimId = intent.getLongExtra(context.getString(R.string.claim_id_passed), 0);
		Claim currentClaim = ClaimUtil.getClaimWithId(context, claimId);
		if(currentClaim == null) {
			//close service
			notificationManager.cancel(Notification_id);
			stopSelf();
			// Service's default onStartCommand returns START_STICKY, which is why a restart can
			// arrive with a null intent as handled above.
			return super.onStartCommand(intent, flags, startId);
		}
		final long myId = AccountUtil.getMyId(context);

		//put in separate thread????
		if (isLike) {
			Toast.makeText(context, getString(R.string.love_sending) + currentClaim.getSendersUsername(), Toast.LENGTH_SHORT).show();

			WallClaimerApi.sendClaimResponse(currentClaim.getClaimID(), ClaimResponseType.LIKE, result -> {
				if (result.getError() == null) {
					List<ResponseReaction> claimResponses = currentClaim.getResponses();
					// The like is appended without checking whether myId already has a reaction on
					// this claim.
					claimResponses.add(new ResponseReaction(claimId, ClaimResponseType.LIKE, myId));
					currentClaim.setResponseReactions(claimResponses);
					ClaimUtil.update_claim_and_save(context, currentClaim);
				}

				// Runs on error too, so the UI and widget refresh with the unchanged claim before
				// the service stops.
				sendBroadcast(new Intent(CLAIM_UPDATED));
				WidgetUtil.updateWidget(this, currentClaim);
				notificationManager.cancel(Notification_id);
				stopSelf();
			}).execute();

		} else { //unlike
			Toast.makeText(context, getString(R.string.love_removing) + currentClaim.getSendersUsername(), Toast.LENGTH_SHORT).show();

			WallClaimerApi.sendUndoClaimResponse(currentClaim.getClaimID(), result -> {
				if (result.getError() == null) {
					List<ResponseReaction> claimResponses = currentClaim.getResponses();
					List<ResponseReaction> newGuys = new ArrayList<>();
					// Removes every reaction sent by the current user, whatever its type, e.g.
					// senders 5, 7, 5 with myId 5 leave only 7.
					for (ResponseReaction r : claimResponses) {
						if (r.getSenderId() != myId) {
							newGuys.add(r);
						}
					}
					currentClaim.setResponseReactions(newGuys);
					ClaimUtil.update_claim_and_save(context, currentClaim);
				}

				sendBroadcast(new Intent(CLAIM_UPDATED));
				WidgetUtil.updateWidget(this, currentClaim);
				notificationManager.cancel(Notification_id);
				stopSelf();
			}).execute();
		}



		return super.onStartCommand(intent, flags, startId);

	}
}
