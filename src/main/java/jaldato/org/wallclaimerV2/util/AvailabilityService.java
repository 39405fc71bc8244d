/*
 * Foreground service that decides whether the user's unavailable period has ended. On its first
 * start it posts a notification, enters the foreground and sends one message to a handler on a new
 * background HandlerThread. If the stored period is over, the handler marks the user available
 * locally and on the server and fetches a claim. Otherwise it schedules an alarm that broadcasts
 * to AvailableAgain when the period ends. Either way the service then stops itself and ends the
 * thread.
 */
package jaldato.org.wallclaimerV2.util;

import static android.content.ContentValues.TAG;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import jaldato.org.wallclaimerV2.Activities.SettingsActivity;
import jaldato.org.wallclaimerV2.Broadcastreceivers.AvailableAgain;
import jaldato.org.wallclaimerV2.R;

public class AvailabilityService extends Service {

    private static final String CHANNEL_Name = "AvailabilityService";
    private Context context;
    NotificationManager notificationManager;
    NotificationCompat.Builder notification_builder;
    private int NOTIFICATION_ID = 2;
    /**
     * True until the builder is first made; createOrUpdateNotification creates it once, and later
     * calls only change its title.
     */
    private boolean firstNotification = true;

    /**
     * Guards against a second onStartCommand on this instance, which would otherwise start a
     * second thread and a second check.
     */
    private boolean isStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isStarted){
            return START_REDELIVER_INTENT;
        }
        isStarted = true;
        context = getApplicationContext();
        // Must run before showNotification, which uses the notificationManager set here.
        createNotificationChannel();

        Notification notification = showNotification(getString(R.string.notification_checkingAvailabilty));
        startForeground(NOTIFICATION_ID, notification);

        HandlerThread thread = new HandlerThread("AvailabilityService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our
        // Handler
        Looper serviceLooper = thread.getLooper();
        ServiceHandler serviceHandler = new ServiceHandler(serviceLooper);

        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        serviceHandler.sendMessage(msg);

        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private Notification showNotification(String message) {
        NotificationCompat.Builder noti_builder = createOrUpdateNotification(message);

        Notification notificationUpdateNotification = noti_builder.build();
        // The first notification, the one passed to startForeground, keeps the builder's flags.
        // Later ones are set to FLAG_NO_CLEAR, and the assignment replaces any other flags.
        if (!firstNotification) {
            notificationUpdateNotification.flags = Notification.FLAG_NO_CLEAR;
        }
        notificationManager.notify(NOTIFICATION_ID, notificationUpdateNotification);
        return notificationUpdateNotification;
    }

    private void createNotificationChannel() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26); on older versions the
        // builder's channel ID is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "notificationChannel";
            String description = "Availability service checking availability";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_Name, name, importance);
            channel.setDescription(description);
            try {
                notificationManager.createNotificationChannel(channel);
            } catch (NullPointerException e) {
                Log.d(TAG, "onHandleIntent: anrdoid O nullpointer");
            }
        }

    }

    private NotificationCompat.Builder createOrUpdateNotification(String title) {
        if (firstNotification) {
            notification_builder = new NotificationCompat.Builder(this, CHANNEL_Name)
                    .setSmallIcon(R.drawable.wallclaimer_icon_notification)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            firstNotification = false;
        } else {
            notification_builder.setContentTitle(title);
        }
        return notification_builder;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            long timeInMillisNow = System.currentTimeMillis();
            SharedPreferences preferencesAlarm = getSharedPreferences("alarm", MODE_PRIVATE);

            // Missing keys default to 0, so with nothing stored endTimeMillis is 0 and the user is
            // treated as available again.
            long timeInMillisSet = preferencesAlarm.getLong("timeInMillis", 0);
            int hoursUnavailable = preferencesAlarm.getInt("hoursUnavailable", 0);

            // Example: a start of 1,000,000 ms with 2 hours gives 1,000,000 + 7,200,000 =
            // 8,200,000 ms.
            long endTimeMillis = timeInMillisSet+(60*60*1000)*hoursUnavailable;

            if (timeInMillisNow >= endTimeMillis) {
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
                sharedPref.edit().putBoolean("available", true).apply();
                ClaimFetchUtil.updateAvailabilityOnServer(true);
                ClaimFetchUtil.getClaim(context);
            } else {
                if(SettingsActivity.alarmMgr==null){
                    SettingsActivity.alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                }

                Intent intent1 = new Intent(AvailabilityService.this, AvailableAgain.class);
                // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent each time,
                // so a new set call replaces an earlier pending alarm rather than adding another.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(AvailabilityService.this, 0, intent1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // The remaining wall-clock time is added to the elapsed-realtime clock to match
                // ELAPSED_REALTIME_WAKEUP, so later clock changes do not move the alarm. With now
                // at 5,200,000 and the end at 8,200,000, it fires 3,000,000 ms from now.
                long trigger = SystemClock.elapsedRealtime() + (endTimeMillis - timeInMillisNow);

                SettingsActivity.alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, pendingIntent);
            }
            // stopSelf without a start ID stops the service regardless of other start requests.
            // quitSafely then ends the thread after messages already due are handled.
            stopSelf();
            getLooper().quitSafely();
        }
    }
}
