/*
 * Builds the transparent variant of the widget from the most recently received stored claim,
 * showing its sender, its message and a heart that reflects whether the user liked it. Only the
 * heart has a tap action, a broadcast to WidgetReceiverLikes that toggles the like. When there is
 * no claim, both texts are empty. Every widget ID passed to onUpdate gets its own rebuilt view,
 * with claims re-read from memory each time.
 */
package jaldato.org.wallclaimerV2.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetTransparent extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for(int appWidgetId : appWidgetIds) {
            updateEverything(context, appWidgetManager, appWidgetId);
        }
    }

    private static void updateEverything(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Claim claim = ClaimUtil.getLastReceivedClaim(context, ClaimUtil.getClaimsFromMemory(context));
        // Using the claim ID as request code makes each claim's like PendingIntent distinct; it is
        // 0 when no claim exists.
        int requestCode = (claim != null) ? (int) claim.getClaimID() : 0;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_transparent);
        Intent likeIntent = new Intent(context, WidgetReceiverLikes.class);


        String sender = "";
        String message = "";
        if(claim != null) {
            boolean isClaimLiked = ClaimUtil.isClaimLikedByMe(context, claim);
            // On Android 10 and later this identifier counts in intent matching; claim 7 liked
            // gives "7true" and unliked "7false", so the two states yield different
            // PendingIntents.
            String input = claim.getClaimID()+Boolean.toString(isClaimLiked);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                likeIntent.setIdentifier(input);
            }
            likeIntent.putExtra(context.getString(R.string.settingWallpaper), false);
            // Negating the current state makes each tap a toggle.
            likeIntent.putExtra("isLike", !isClaimLiked);
            likeIntent.putExtra(context.getString(R.string.claim_id_passed), claim.getClaimID());
            // From Android 12 a mutability flag is required, so FLAG_MUTABLE replaces
            // FLAG_UPDATE_CURRENT there.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                flag = PendingIntent.FLAG_MUTABLE;
            }
            views.setOnClickPendingIntent(R.id.appwidget_love_transparent,
                    PendingIntent.getBroadcast(context, requestCode, likeIntent, flag));

            sender = claim.getSendersUsername();
            message = claim.getMessage();
            System.out.println("widget updating");
            System.out.println(sender);

            if(isClaimLiked) {
                views.setImageViewResource(R.id.appwidget_love_transparent, R.drawable.ic_heart_full);
            }
            else{
                views.setImageViewResource(R.id.appwidget_love_transparent, R.drawable.ic_heart_empty);
            }
        }
        // With no claim these are cleared to empty strings and the heart keeps no click action.
        views.setTextViewText(R.id.appwidget_claimSender_transparent, sender);
        views.setTextViewText(R.id.appwidget_claimMessage_transparent, message);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
