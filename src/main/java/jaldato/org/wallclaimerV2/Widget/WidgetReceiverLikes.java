/*
 * Handles the widget's heart tap by handing the broadcast's extras, the like flag and claim ID, to
 * LikeService once a signed-in user is confirmed.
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
import jaldato.org.wallclaimerV2.Services.LikeService;

public class WidgetReceiverLikes extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    //check that user is still logged in
    if(!AccountUtil.firebaseUserExists()){
      // Without a signed-in user only the toast and sign-out run and no service is started.
      Toast.makeText(context, context.getString(R.string.you_are_not_logged_in), Toast.LENGTH_SHORT).show();
      SettingsActivity.signOut(context);
      return;
    }

    // The service receives only these copied extras, so a broadcast without any is dropped.
    if (intent.getExtras() == null) {
      return;
    }

    // From Android 8 background apps cannot start plain services, so a foreground service start is
    // used there.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      ContextCompat.startForegroundService(context, new Intent(context.getApplicationContext(), LikeService.class).putExtras(intent.getExtras()));
    }
    else{
      Intent setLikeIntent = new Intent(context, LikeService.class);
      setLikeIntent.putExtras(intent.getExtras());
      context.startService(setLikeIntent);
    }
  }
}
