/*
 * Handles the widget's default-wallpaper tap: if a user is still signed in it starts
 * setAsWallpaperService, otherwise it shows a toast and signs out.
 */
package jaldato.org.wallclaimerV2.Widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.Activities.SettingsActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.Services.setAsWallpaperService;

public class WidgetReceiverSetDefault extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    //check that user is still logged in
    if(!AccountUtil.firebaseUserExists()){
      Toast.makeText(context, context.getString(R.string.you_are_not_logged_in), Toast.LENGTH_SHORT).show();
      SettingsActivity.signOut(context);
      return;
    }

    // The service intent carries none of the broadcast's extras; from Android 8 it is started as a
    // foreground service because background starts are restricted.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      ContextCompat.startForegroundService(context, new Intent(context.getApplicationContext(), setAsWallpaperService.class));
    }
    else{
      context.startService(new Intent(context, setAsWallpaperService.class));
    }
  }
}
