/*
 * Shows a plain text notification on its own channel, with an optional tap action. Both
 * showNotification overloads register the channel, build through createNotification and post with
 * the fixed ID 3. As a result, each notification from this class replaces the previous one.
 */
package jaldato.org.wallclaimerV2.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jaldato.org.wallclaimerV2.R;

public class SimpleNotificationUtil {

    private static final String CHANNEL_Name = "SimpleNotification";

    /**
     * Holds the builder from the most recent call; each call overwrites it.
     */
    private static NotificationCompat.Builder builder;

    /**
     * Registers the SimpleNotification channel from API 26 on; returns null if the notification
     * service is unavailable.
     */
    private static NotificationManager createNotificationChannel(Context c){
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_Name,"notificationChannel", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("LikeNotificationChannel");
            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);
        }
        return notificationManager;
    }

    /**
     * Both branches set the same title, text, style and priority; they differ only in the content
     * intent. With a null contentIntent, tapping only dismisses the notification through
     * autoCancel.
     */
    private static NotificationCompat.Builder createNotification(Context c, String title, String description, PendingIntent contentIntent){
        if (contentIntent != null) {
            return new NotificationCompat.Builder(c,CHANNEL_Name)
                    .setSmallIcon(R.drawable.wallclaimer_icon_notification)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                    .setContentText(description)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        return new NotificationCompat.Builder(c,CHANNEL_Name)
                .setSmallIcon(R.drawable.wallclaimer_icon_notification)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setContentText(description)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
    }

    public static void showNotification(Context c, String title, String description, PendingIntent contentIntent){
        NotificationManager notificationManager = createNotificationChannel(c);
        builder = createNotification(c,title,description,contentIntent);
        // The fixed ID 3 replaces any notification this class posted earlier.
        notificationManager.notify(3, builder.build());
    }

    public static void showNotification(Context c, String title, PendingIntent contentIntent){
        NotificationManager notificationManager = createNotificationChannel(c);
        // Passes null as the description, so the title is the only text set.
        builder = createNotification(c,title,null,contentIntent);
        notificationManager.notify(3, builder.build());
    }
}
