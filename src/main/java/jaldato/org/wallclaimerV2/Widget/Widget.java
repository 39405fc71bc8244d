/*
 * Builds the home-screen widget for the most recently received claim, loaded from stored claims,
 * and pushes it to each widget ID the system passes to onUpdate. The icon opens MainActivity. The
 * picture button opens the picture viewer with the claim attached. The default-wallpaper button
 * broadcasts to WidgetReceiverSetDefault. The heart broadcasts to WidgetReceiverLikes to toggle
 * the like. Sender, message and heart image come from the claim and stay empty when there is none.
 */
package jaldato.org.wallclaimerV2.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import jaldato.org.wallclaimerV2.Activities.MainActivity;
import jaldato.org.wallclaimerV2.Activities.SeePictureFromInternalMemory;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;

/**
 * Implementation of App Widget functionality.
 */
public class Widget extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Each widget instance is rebuilt on its own, re-reading the stored claims on every pass.
    for(int appWidgetId : appWidgetIds) {
      updateEverything(context, appWidgetManager, appWidgetId);
    }
  }

  private static void updateEverything(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    Claim claim = ClaimUtil.getLastReceivedClaim(context, ClaimUtil.getClaimsFromMemory(context));
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

    Intent claimIntent = new Intent(context, MainActivity.class);
    claimIntent.putExtra("claimClick", true);
    claimIntent.setAction("claimClick");
    // The request code is part of a PendingIntent's identity, so tying it to the claim ID gives
    // each claim its own intents; claim ID 42 gives 42, and no claim gives 0.
    int requestCode = (claim != null) ? (int) claim.getClaimID() : 0;
    views.setOnClickPendingIntent(R.id.appwidget_wallclaimerIcon,
            PendingIntent.getActivity(context, requestCode, claimIntent, PendingIntent.FLAG_IMMUTABLE));

    Intent seePictureIntent = new Intent(context, SeePictureFromInternalMemory.class);
    // When no claim exists this extra holds null.
    seePictureIntent.putExtra(context.getString(R.string.show_claim), claim);
    views.setOnClickPendingIntent(R.id.appwidget_viewPicture,
            PendingIntent.getActivity(context, requestCode, seePictureIntent, PendingIntent.FLAG_IMMUTABLE));

    Intent setDefaultWallpaperIntent = new Intent(context, WidgetReceiverSetDefault.class);
    setDefaultWallpaperIntent.putExtra(context.getString(R.string.settingWallpaper), true);
    views.setOnClickPendingIntent(R.id.appwidget_defaultWallpaper,
            PendingIntent.getBroadcast(context, requestCode, setDefaultWallpaperIntent, PendingIntent.FLAG_IMMUTABLE));

    Intent likeIntent = new Intent(context, WidgetReceiverLikes.class);


    String sender = "";
    String message = "";
    if(claim != null) {
      boolean isClaimLiked = ClaimUtil.isClaimLikedByMe(context, claim);
      // On Android 10 and later the identifier takes part in intent matching: claim 42 unliked
      // gives "42false" and liked gives "42true", so the two states stay separate PendingIntents.
      String input = claim.getClaimID()+Boolean.toString(isClaimLiked);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
        likeIntent.setIdentifier(input);
      }
      likeIntent.putExtra(context.getString(R.string.settingWallpaper), false);
      // Sends the opposite of the current state, so each tap toggles the like.
      likeIntent.putExtra("isLike", !isClaimLiked);
      likeIntent.putExtra(context.getString(R.string.claim_id_passed), claim.getClaimID());
      // Android 12 and later require an explicit mutability flag, so there FLAG_MUTABLE is used in
      // place of FLAG_UPDATE_CURRENT.
      int flag = PendingIntent.FLAG_UPDATE_CURRENT;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
        flag = PendingIntent.FLAG_MUTABLE;
      }
      views.setOnClickPendingIntent(R.id.appwidget_love,
              PendingIntent.getBroadcast(context, requestCode, likeIntent, flag));

      sender = claim.getSendersUsername();
      message = claim.getMessage();
      System.out.println("widget updating");
      System.out.println(sender);

      if(isClaimLiked) {
        views.setImageViewResource(R.id.appwidget_love, R.drawable.ic_heart_full);
      }
      else{
          views.setImageViewResource(R.id.appwidget_love, R.drawable.ic_heart_empty);
      }
    }
    // With no claim both texts are set to empty strings and the heart gets no click action in this
    // fresh RemoteViews.
    views.setTextViewText(R.id.appwidget_claimSender, sender);
    views.setTextViewText(R.id.appwidget_claimMessage, message);

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  @Override
  public void onEnabled(Context context) {
    // Enter relevant functionality for when the first widget is created
  }

  @Override
  public void onDisabled(Context context) {
    // Enter relevant functionality for when the last widget is disabled
  }
}
