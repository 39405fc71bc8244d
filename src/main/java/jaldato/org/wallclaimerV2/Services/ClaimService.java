/*
 * Handles one claim send per intent on the IntentService worker thread, either a new claim from a
 * picture file, or a retry of a stored claim found by its temporary ID. onHandleIntent stores or
 * updates the local claim as SENDING, broadcasts CLAIM_UPDATED, posts a progress notification and
 * calls sendPhoto. sendPhoto checks connectivity, base64-encodes the picture and calls
 * WallClaimerApi.createClaim. Its callback replaces the local claim with the server's claim on
 * success, marks it FAILED on a general error, or handles content warnings and blocks separately.
 * The fields file, tempclaim and friendNamesToPrint carry the current request's state from
 * onHandleIntent into sendPhoto, getPhotoToBase64 and the callback.
 */
package jaldato.org.wallclaimerV2.Services;

import static android.content.ContentValues.TAG;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.ErrorType;
import jaldato.org.wallclaimerV2.ServerConnection.ServerError;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.domain.rest.ClaimRequest;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Error.BlockAndWarnUtil;
import jaldato.org.wallclaimerV2.util.Exceptions.RenameException;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.Objects.Friend;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ClaimService extends IntentService {
	/**
	 * Broadcast actions sent when the server rejects a claim for content; the matching preference
	 * flags are set alongside them so the UI can show the warning or block later.
	 */
	public final static String CLAIM_CONTENT_WARNING = "CLAIM_CONTENT_WARNING";
	public final static String CLAIM_CONTENT_BLOCK = "CLAIM_CONTENT_BLOCK";
	private String CHANNEL_ID = "test";
	/**
	 * One ID for every notification this service posts, so each result notification replaces the
	 * "Sending claim" one instead of adding a second.
	 */
	private int Notification_id = 123;
	private NotificationManager notificationManager;
	private File file;
	private String friendNamesToPrint = "";
	private Claim tempclaim;


	public ClaimService() {
		super("ClaimService");
	}

	public final static String CLAIM_UPDATED = "CLAIM_UPDATED";
	public final static String WATCHED_REWARDED_AD = "watchedRewardedAd";

	@Override
	protected void onHandleIntent(Intent intent) {
		// Despite its name, this holds the receivers' user IDs in the order the friends are
		// iterated; it is what the ClaimRequest receives.
		List<Long> sendToTreeSet = new ArrayList<>();

		// Reset at the start of each intent because the same service instance handles successive
		// intents and these fields would otherwise keep the previous request's values.
		tempclaim = null;
		friendNamesToPrint = "";
		String message = "";
		boolean watchedRewardedAd;
		if (intent.getBooleanExtra("RETRY", false)) { //is retry
			watchedRewardedAd = intent.getBooleanExtra(WATCHED_REWARDED_AD, false);
			List<Claim> claims = ClaimUtil.getClaimsFromMemory(getApplicationContext());
			// Defaults to 0 when the extra is missing, so only a stored claim with ID 0 could
			// match.
			Long tempID = intent.getLongExtra("TEMP_ID", 0);
			for (Claim claim : claims) {
				if (claim.getClaimID() == tempID) {
					tempclaim = claim;
					break;
				}
			}
			if (tempclaim != null) {
				message = tempclaim.getMessage();

				// A retried claim's picture is looked up as images/<tempID>.jpg under the app's
				// files directory.
				String pictureName = tempID + ".jpg"; //TODO: this is used many times, put it in globalconfig as method????
				for (Friend friend : tempclaim.getReceivers()) {
					sendToTreeSet.add(friend.getId());
					friendNamesToPrint += friend.getUsername() + ", ";
				}
				// Strips the trailing separator, e.g. "ann, bob, " becomes "ann, bob".
				friendNamesToPrint = friendNamesToPrint.replaceAll(", $", "");

				File picDir = new File(getApplicationContext().getFilesDir(), "images/");
				file = new File(picDir, pictureName);

				//change value in database to refresh ui
				tempclaim.setSendStatus(Claim.SendStatus.SENDING);
				ClaimUtil.update_claim_and_save(getApplicationContext(), tempclaim);
				sendBroadcast(new Intent(CLAIM_UPDATED));
			} else {
				return; // the claim was deleted before its retry came: nothing to send
			}
		} else {
			// The new-claim path gets the picture's file name and folder, the message and the
			// receivers from extras whose keys are string resources.
			String pictureName = intent.getStringExtra(getString(R.string.FILENAME));
			String picturePath = intent.getStringExtra(getString(R.string.FILEFOLDER));
			message = intent.getStringExtra(getString(R.string.claimMessage));
			TreeSet<Friend> friendTreeSet;
			watchedRewardedAd = intent.getBooleanExtra(WATCHED_REWARDED_AD, false);


			friendTreeSet = (TreeSet<Friend>) intent.getSerializableExtra("sendToTreeSet");
			if (friendTreeSet == null) {
				Log.d(TAG, "onHandleIntent: friendTreeSet = null");
			}

			//prepare receivers names and ids
			for (Friend friend : friendTreeSet) {
				sendToTreeSet.add(friend.getId());
				friendNamesToPrint += friend.getUsername() + ", ";
			}
			friendNamesToPrint = friendNamesToPrint.replaceAll(", $", "");

			//create claim object
			long tempID = System.currentTimeMillis();
			tempclaim = new Claim(tempID);
			tempclaim.setReceivers(new ArrayList<>(friendTreeSet));
			Friend sender = new Friend(AccountUtil.getMyId(getApplicationContext()),
					AccountUtil.getUsername(getApplicationContext()));
			tempclaim.setSender(sender);
			// Kept URL-encoded, as the request sends it and Claim.getMessage() reads it.
			try {
				tempclaim.setMessage(URLEncoder.encode(message, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			tempclaim.setSendStatus(Claim.SendStatus.SENDING);
			ClaimUtil.add_extra_claim_and_save(getApplicationContext(), tempclaim);

			//todo: save image before claim????
			file = new File(picturePath, pictureName);

			// The picture is decoded from its source path and saved with the claim, but file still
			// points to the source path, so that is the file uploaded and later deleted.
			ClaimUtil.savePictureOfClaim(this, BitmapFactory.decodeFile(file.getAbsolutePath()), tempclaim);

			sendBroadcast(new Intent(CLAIM_UPDATED));

		}
		NotificationCompat.Builder notificationBuilder = createClaimNotification("Sending claim", "Sending your claim to " + friendNamesToPrint);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Notification channels exist only from Android O on. Recreating a channel with the same
		// ID on every intent does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Sending claim", importance);
			notificationChannel.setDescription("Send claim notification");

			try {
				notificationManager.createNotificationChannel(notificationChannel);
			} catch (NullPointerException e) {
				Log.d(TAG, "onHandleIntent: anrdoid O nullpointer");
			}
		}
		try {
			notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			notificationManager.notify(Notification_id, notificationBuilder.build());
		} catch (NullPointerException e) {
			Log.d(TAG, "onHandleIntent: nullpointer");
		}

		// Sending happens in the same worker call, after the claim is already stored as SENDING.
		sendPhoto(sendToTreeSet, message, tempclaim, watchedRewardedAd);
	}

	/**
	 * Every outcome updates the stored claim or its flags and broadcasts, so listeners to
	 * CLAIM_UPDATED always see the final state. Toasts and notification changes are posted to the
	 * main looper from the worker thread and from the API callback.
	 */
	private void sendPhoto(List<Long> sendToTreeSet, String message, Claim tempclaim, boolean watchedRewardedAd) {
		ConnectivityManager connMgr =
				(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// With no connection the picture is never read; the claim is marked FAILED so it can be
		// retried.
		if (networkInfo != null && networkInfo.isConnected()) {
			// turn the file into a base64String String
			final String base64String;
			try {
				// A missing or unreadable picture file ends the send here with the claim marked
				// FAILED and the progress notification removed.
				base64String = getPhotoToBase64();
			} catch (NullPointerException | IOException e) {
				tempclaim.setSendStatus(Claim.SendStatus.FAILED);
				ClaimUtil.update_claim_and_save(getApplicationContext(), tempclaim);
				sendBroadcast(new Intent(CLAIM_UPDATED));
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(() -> {
					notificationManager.cancel(Notification_id);

					Toast.makeText(getApplicationContext(), getString(R.string.failed_loading_photo), Toast.LENGTH_SHORT).show();
				});
				return;
			}

			ClaimRequest claimRequest = new ClaimRequest(sendToTreeSet,
					base64String,
					watchedRewardedAd
					);

			//attach the url-encoded message when there is one
			try {
				// matches("") is true only for the empty string, so an empty message is left off
				// the request.
				if (!message.matches("")) {
					claimRequest.setMessage(URLEncoder.encode(message, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			WallClaimerApi.createClaim(claimRequest, result -> {
						if (result.getError() != null) {

							if (result.getError() instanceof ServerError) {
								//CATCH CONTENT ERRORS, HANDLED SEPARATELY
								if (((ServerError) result.getError()).getErrorType() == ErrorType.CONTENT_WARNING) {
									ClaimUtil.remove_claim_and_save(getApplicationContext(), tempclaim);
									//notify listeners about warning
									sendBroadcast(new Intent(CLAIM_UPDATED));
									sendBroadcast(new Intent(CLAIM_CONTENT_WARNING));

									//SET PREF SO THE WARNING CAN BE SHOWN LATER
									getSharedPreferences(getString(R.string.sharedPrefs), MODE_PRIVATE)
											.edit()
											.putBoolean(BlockAndWarnUtil.SHOW_WARNING, true)
											.apply();

									//show notification for warning system
									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(() -> {
										NotificationCompat.Builder notificationBuilder = createClaimNotification(getString(R.string.warning), getString(R.string.warning_prohibited_content));
										notificationManager.notify(Notification_id, notificationBuilder.build());
									});
									return; //stop processing
								} else if (((ServerError) result.getError()).getErrorType() == ErrorType.CONTENT_BLOCKED) {
									sendBroadcast(new Intent(CLAIM_CONTENT_BLOCK));

									//SET PREF SO THE BLOCK CAN BE SHOWN LATER
									getSharedPreferences(getString(R.string.sharedPrefs), MODE_PRIVATE)
											.edit()
											.putBoolean(BlockAndWarnUtil.SHOW_BLOCKED, true)
											.apply();
									//show notification
									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(() -> {
										NotificationCompat.Builder notificationBuilder = createClaimNotification(getString(R.string.blocked_user_title), getString(R.string.blocked_prohibited_content));
										notificationManager.notify(Notification_id, notificationBuilder.build());
									});
									return; //stop processing
								}

							}
							//SENDCLAIM FAILED

							//change send status on stored claim
							tempclaim.setSendStatus(Claim.SendStatus.FAILED);
							ClaimUtil.update_claim_and_save(getApplicationContext(), tempclaim);
							sendBroadcast(new Intent(CLAIM_UPDATED));

							//show notification
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(() -> {
								NotificationCompat.Builder notificationBuilder = createClaimNotification(getString(R.string.claim_failed_notification_title), getString(R.string.claim_failed_notification_body));
								notificationManager.notify(Notification_id, notificationBuilder.build());

								Toast.makeText(getApplicationContext(), R.string.claim_failed_toast, Toast.LENGTH_SHORT).show();
							});
						} else { //SENDCLAIM SUCCESSFUL
							//add new claim to storage
							//and remove old claim
							Claim claimFromServer = ClaimUtil.createClaimObject(result.getResult());

							//CLAIM IS SENT SO UPDATE STATUS TO SENT
							claimFromServer.setSendStatus(Claim.SendStatus.SENT);


							ClaimUtil.remove_claim_and_save(getApplicationContext(), tempclaim);
							ClaimUtil.add_extra_claim_and_save(getApplicationContext(), claimFromServer);

							//rename image in memory so it fits the sent claim id
							try {
								// The stored picture is renamed from the temporary ID to the
								// server ID, e.g. 1700000000000 to 512, so it follows the claim
								// that now holds it.
								ClaimUtil.renamePictureOfClaim(getApplicationContext(), String.valueOf(tempclaim.getClaimID()), String.valueOf(claimFromServer.getClaimID()));
							} catch (RenameException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "DEV: error renaming file", Toast.LENGTH_SHORT).show();
							}

							sendBroadcast(new Intent(CLAIM_UPDATED));

							//show notification
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(() -> {
								notificationManager.cancel(Notification_id);

								Toast.makeText(getApplicationContext(), R.string.claim_was_sent_toast, Toast.LENGTH_SHORT).show();

							});
						}

						//delete file out of memory once sent; after a failure a retry still needs the claim's picture
						boolean deleted = result.getError() == null && file.delete();
						Log.d(TAG, "photo deleted+ " + deleted);
					}).execute();
		} else { //no network connection
			// The progress notification is cancelled directly here, not through the main-thread
			// handler.
			tempclaim.setSendStatus(Claim.SendStatus.FAILED);
			ClaimUtil.update_claim_and_save(getApplicationContext(), tempclaim);
			sendBroadcast(new Intent(CLAIM_UPDATED));
			notificationManager.cancel(Notification_id);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(() -> {
				Toast.makeText(getApplicationContext(), getString(R.string.claim_failed_no_internet), Toast.LENGTH_SHORT).show();
			});
		}

	}

	/**
	 * Reads the whole file into memory. URL_SAFE uses '-' and '_' in place of '+' and '/'; without
	 * NO_WRAP the output also contains line breaks every 76 characters.
	 */
	private String getPhotoToBase64() throws IOException {
		//put the image in a base64String string
		byte[] bytes;
		try (FileInputStream in = new FileInputStream(file)) {
			bytes = ByteStreams.toByteArray(in);
		}
		return Base64.encodeToString(bytes, Base64.URL_SAFE);
	}

	/**
	 * BigTextStyle lets a long receiver list show in full when the notification is expanded;
	 * auto-cancel removes it when tapped.
	 */
	private NotificationCompat.Builder createClaimNotification(String title, String message) {
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.wallclaimer_icon_notification)
				.setContentTitle(title)
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setPriority(NotificationCompat.PRIORITY_DEFAULT);

	}
}
