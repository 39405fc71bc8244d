package jaldato.org.wallclaimerV2.Broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.ClaimFetchUtil;

/**
 * Fires when the alarm set by AvailabilityService for the end of the unavailable period goes off,
 * and makes the user available again the same way AvailabilityService does.
 */
public class AvailableAgain extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE)
                .edit().putBoolean("available", true).apply();
        ClaimFetchUtil.updateAvailabilityOnServer(true);
        ClaimFetchUtil.getClaim(context);
    }
}
