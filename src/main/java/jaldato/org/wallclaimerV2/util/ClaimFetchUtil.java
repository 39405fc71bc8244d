/*
 * Starts the wallpaper download service and tells the server whether the user is available. On
 * Android O and later the service is started as a foreground service; before O it is started as a
 * plain service.
 */
package jaldato.org.wallclaimerV2.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import jaldato.org.wallclaimerV2.ServerConnection.AsyncTaskResult;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.Services.WallpaperDownloaderService;

public class ClaimFetchUtil {
    public static void getClaim(Context context) {
        Intent serviceIntent = new Intent(context, WallpaperDownloaderService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static void updateAvailabilityOnServer(boolean isAvailable) {
        // The callback is empty, so neither success nor failure of the availability update is
        // reported to the caller.
        WallClaimerApi.userSetAvailability(isAvailable, result -> {
        }).execute();
    }
}
