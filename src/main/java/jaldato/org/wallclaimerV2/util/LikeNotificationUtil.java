/*
 * Posts a notification when a claim gains or loses a like, and records that change on the locally
 * stored claim. showLikeNotificationAndUpdateClaimLocally loads the claim and its picture through
 * ClaimUtil, adds or removes a LIKE ResponseReaction, and saves the claim. It then posts under an
 * ID derived from the claim ID, so later likes on the same claim replace the earlier notification.
 * The channel is registered again on every call from API 26 on.
 */
package jaldato.org.wallclaimerV2.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import jaldato.org.wallclaimerV2.Activities.SeePictureFromInternalMemory;
import jaldato.org.wallclaimerV2.ClaimResponseType;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.Objects.ResponseReaction;

import java.io.IOException;

public class LikeNotificationUtil {

    private static final String CHANNEL_Name = "LikeNotificationChannel";

    /**
     * Holds the builder from the most recent call; each call overwrites it.
     */
    private static NotificationCompat.Builder builder;

    /**
     * Registering an existing channel ID again does not add a second channel, so this runs before
     * every notification. Returns null if the notification service is unavailable.
     */
    private static NotificationManager createNotificationChannel(Context c){
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_Name,"notificationChannel", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(CHANNEL_Name);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);
        }
        return notificationManager;
    }

    /**
     * Without a picture or a claim, the notification has only a title and no tap action. With
     * both, it shows the picture in BigPictureStyle and opens SeePictureFromInternalMemory with
     * the claim as an extra.
     */
    private static NotificationCompat.Builder createLikeNotification(Context c,String title,Bitmap png,Claim claim){
        Intent intent = new Intent(c, SeePictureFromInternalMemory.class);
        intent.putExtra(c.getString(R.string.show_claim), claim);
        PendingIntent contentIntent = PendingIntent.getActivity(c,
                claim != null ? (int) claim.getClaimID() : 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (png == null || claim == null ) {
            return new NotificationCompat.Builder(c,CHANNEL_Name)
                    .setSmallIcon(R.drawable.wallclaimer_icon_notification)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        return new NotificationCompat.Builder(c,CHANNEL_Name)
                .setSmallIcon(R.drawable.wallclaimer_icon_notification)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(png))
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX);
    }

    /**
     * Returns null when ClaimUtil throws IOException, which leads createLikeNotification to the
     * title-only form.
     */
    private static Bitmap getClaimBitmap(Context c,long claimId){
        Bitmap png;
        try {
            png = ClaimUtil.getPictureForClaimWithClaimId(c,claimId);
        } catch (IOException e) {
            e.printStackTrace();
            png = null;
        }
        return png;
    }

    public static void showLikeNotificationAndUpdateClaimLocally(Context c, long claimId, long userThatLikedId, String userThatLikedNick, boolean removeResponse){
        Bitmap png = getClaimBitmap(c,claimId);
        NotificationManager notificationManager = createNotificationChannel(c);

        Claim claim = ClaimUtil.getClaimWithId(c,claimId);

        String notificationText;
        if(claim == null){
            // An unknown claim gets generic text, and nothing is stored.
            notificationText = "You received a \u2764\ufe0f";
        }else {
            ResponseReaction responseReaction =
                    new ResponseReaction(claimId, ClaimResponseType.LIKE, userThatLikedId, userThatLikedNick);
            if(removeResponse){
                claim.removeResponseReaction(responseReaction);
                ClaimUtil.update_claim_and_save(c,claim);

                // the removal is stored; if the claim still has other responses and its
                // notification is already shown, leave that notification as it is
                if(claim.getResponses().size() != 0){
                    NotificationManager notificationManager2 = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager2 != null) {
                        for (StatusBarNotification notification : notificationManager2.getActiveNotifications())
                            if (notification.getId() == (int) claimId){
                                return;
                            }
                    }
                }
            }
            else
                claim.addResponseReaction(responseReaction);
            ClaimUtil.update_claim_and_save(c,claim);
            notificationText = ClaimUtil.getTitleForNotificationOfClaimResponse(claim);
        }
        // The narrowing cast keeps the low 32 bits, so claim IDs that differ only above them share
        // a notification; for example 4294967297 becomes 1.
        int notificationId = (int) claimId;
        builder = createLikeNotification(c,notificationText,png,claim);

        // notificationId is a unique int for each notification that you must define
        notificationManager.notify(notificationId, builder.build());
    }

}
