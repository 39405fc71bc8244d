/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a local action.
 * Friendship events and general text become notifications, like and delete responses update a
 * claim locally, and a claim message starts a download of new claims. onMessageReceived copies the
 * string payload into a JSONObject and drops messages whose type is empty or whose recipient is
 * another user id. It passes the rest to handleNotification, which switches on the type. The claim
 * branch shares the previousClaimID preference with WallpaperDownloaderService, which writes 0
 * there when a download fails, so a repeated claim ID is only processed again after such a reset.
 * onNewToken and sendRegistrationToServer send a refreshed messaging token to the server and store
 * it in shared preferences.
 */
package jaldato.org.wallclaimerV2.Services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.FriendsOverviewActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.util.ClaimFetchUtil;
import jaldato.org.wallclaimerV2.util.LikeNotificationUtil;
import jaldato.org.wallclaimerV2.util.SimpleNotificationUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage message) {
        System.out.println("Message received");
        // The payload map holds only strings, so every value arrives as text. getLong below parses
        // numeric strings such as "12" into numbers.
        Map<String, String> data = message.getData();

        //Extract the notification
        JSONObject notification = new JSONObject(data);
        Log.e("JSON_OBJECT", notification.toString());

        // Check the type of the object
        try {
            // A missing type key throws JSONException, which the catch below handles, so a missing
            // type and an empty type both end handling with no action.
            if(notification.getString("type").isEmpty()){
                return;
            }
            //Handle the notification only when its meant for you
            long notificationRecipient = notification.getLong("recipient");
            // Only a payload whose recipient equals the stored own id goes on. For example, a
            // recipient of "12" is compared with AccountUtil's id as 12, and any other value ends
            // handling silently. A missing or non-numeric recipient throws and lands in the catch.
            if(AccountUtil.getMyId(getApplicationContext()) != notificationRecipient){
                return;
            }
            // A JSONException thrown inside handleNotification for a missing field also reaches
            // the catch below, so a malformed message shows nothing.
            handleNotification(notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the type string, with one branch per known message; unknown types reach
     * default and are ignored. Each branch reads its own required keys with getString or getLong,
     * which throw on a missing key before anything is shown.
     */
    private void handleNotification(JSONObject notification) throws JSONException {
        // Get the application context
        Context appContext = getApplicationContext();

        // Get the notification Type
        String notificationType = notification.getString("type");

        switch (notificationType){
            case "friendship request":
                System.out.println("received a friend request");
                String friendRequestUsername = notification.getString("requesterName");
                // Intent for clicking the notification
                Intent friendsOverviewActivityIntent = new Intent(appContext, FriendsOverviewActivity.class);
                // Both friendship branches build an equal intent with request code 0, so they
                // resolve to the same PendingIntent; tapping either notification opens the friends
                // overview.
                PendingIntent pendingIntentFriendsOverviewActivity = PendingIntent.getActivity(appContext, 0, friendsOverviewActivityIntent, PendingIntent.FLAG_IMMUTABLE);
                //Create notificationbody with the new friend name
                String friendRequestNotificationContent = friendRequestUsername + appContext.getString(R.string.friend_request);


                // The body is the requester name followed directly by the friend_request text. No
                // separator is added here, so any spacing has to come from the resource text.
                SimpleNotificationUtil.showNotification(
                        appContext,
                        appContext.getString(R.string.friendship_request_title),
                        friendRequestNotificationContent,
                        pendingIntentFriendsOverviewActivity);
                break;

            case "friendship accept":
                System.out.println("received a friend accept");
                String newFriendUsername = notification.getString("acceptorName");
                Intent friendsOverviewActivityIntent2 = new Intent(appContext, FriendsOverviewActivity.class);
                PendingIntent pendingIntentFriendsOverviewActivity2 = PendingIntent.getActivity(appContext, 0, friendsOverviewActivityIntent2, PendingIntent.FLAG_IMMUTABLE);
                //Create notificationbody with the new friend name
                String friendAcceptNotificationContent = newFriendUsername +  appContext.getString(R.string.friendship_accept);

                // As with requests, the acceptor name is joined to the friendship_accept text with
                // nothing between them.
                SimpleNotificationUtil.showNotification(
                        appContext,
                        appContext.getString(R.string.friendship_accept_title),
                        friendAcceptNotificationContent,
                        pendingIntentFriendsOverviewActivity2);
                break;

            case "claim":
                try {
                    //Get the claimID of the notification
                    long claimID = notification.getLong("ClaimID");

                    //Get the previous ClaimID from the sharedPreferences
                    SharedPreferences sharedPrefApp = appContext.getSharedPreferences(appContext.getString(R.string.sharedPrefs), MODE_PRIVATE);
                    // This value defaults to 0 when nothing is stored. WallpaperDownloaderService
                    // also writes 0 here after failed or empty downloads.
                    long prevClaimID = sharedPrefApp.getLong(appContext.getString(R.string.previousClaimID), 0);

                    //If the new claimID is equal to the previous one, stop handling it
                    if (Long.valueOf(prevClaimID).equals(claimID)) {
                        // For example, if 42 is stored and 42 arrives, handling returns here
                        // without fetching. If 43 arrives, it is stored first and then a claim
                        // fetch starts.
                        System.out.println("Getting the same claimID");
                        return;
                    }
                    //Store the new claimID in the sharedPreferences
                    sharedPrefApp.edit().putLong(appContext.getString(R.string.previousClaimID), claimID).apply();

                    //get and handle the wallpaper
                    ClaimFetchUtil.getClaim(appContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A claim message without a ClaimID stops this messaging service instance and
                    // ends the branch.
                    this.stopSelf();
                    return;
                }
                break;

            case "claim response v2":
                System.out.println("received a response");

                // All four keys are read before the type check, so a response missing any of them
                // is dropped even when it is not a like.
                long responseClaimID = notification.getLong("ClaimID");
                long responseSenderId = notification.getLong("notificationSenderId");
                String responseSenderName = notification.getString("notificationSenderUsername");
                String notificationResponseType = notification.getString("responseType");

                // matches is a whole-string regex test, so only a responseType of exactly LIKE
                // shows anything; every other response type is read and then ignored.
                if(notificationResponseType.matches("LIKE")){
                    LikeNotificationUtil.showLikeNotificationAndUpdateClaimLocally(this,responseClaimID,responseSenderId,responseSenderName,false);
                }

                break;

            case "delete claim response v2":
                System.out.println("received delete claim response");

                long deleteClaimID = notification.getLong("ClaimID");
                long deklineSenderId = notification.getLong("notificationSenderId");
                String declineSenderName = notification.getString("notificationSenderUsername");

                // Uses the same helper as likes, with the final flag set to true, so delete
                // responses go through the same notification and local claim update path.
                LikeNotificationUtil.showLikeNotificationAndUpdateClaimLocally(this,deleteClaimID,deklineSenderId,declineSenderName,true);

                break;


            case "notification v2":
                System.out.println("received a general notification");
                //Handle generalized Notification
                String notificationMessage = notification.getString("content");

                // Uses the three-argument overload: the content is the only text and null is
                // passed in place of a PendingIntent.
                SimpleNotificationUtil.showNotification(
                        appContext,
                        notificationMessage,
                        null);
                break;

            default:
                break;
        }
    }



    /**
     * Update the token on the server and store it locally
     * whenever new FCM token has been created
     *
     * @param s - The new FCM token in String form.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN", s);
        final SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // The token is saved locally only after the server accepts it, inside
        // sendRegistrationToServer.
        sendRegistrationToServer(this, sharedPreferences, s);
    }

    /**
     * Null or empty tokens are skipped. Otherwise updateToken runs through execute(). On error
     * nothing is stored, so the local GCMToken value stays at the last token the server accepted.
     */
    public static void sendRegistrationToServer(final Context context, final SharedPreferences sharedPrefApp, final String token) {
        if (token != null && !token.equals("")) {
            WallClaimerApi.updateToken(token, result -> {
                if (result.getError() != null) {
                    System.out.println("token not succesfully transmitted");
                } else {
                    System.out.println("Token succesfully transmitted");
                    //Store the transmitted token in the sharedPreferences
                    sharedPrefApp.edit().putString(context.getResources().getString(R.string.GCMToken), token).apply();
                }
            }).execute();

        }
    }




}
