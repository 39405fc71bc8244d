/*
 * Foreground service that checks the server for new claims, downloads them, stores their pictures
 * and applies the newest one as wallpaper. onStartCommand posts a progress notification, starts
 * the foreground state and hands one message to ServiceHandler on a background HandlerThread.
 * handleMessage chains the hasClaim, getAllClaimsNoMark and setAllClaimsReceived callbacks and
 * retitles the same notification at each stage. Every failure or no-claim exit writes 0 to the
 * previousClaimID preference and stops the service, so MessageReceiver will handle the same claim
 * ID again. setWallPaperIfUserAvailableAndSaveInternalPictures does the decoding, saving and
 * wallpaper change, and StringToBitMap turns URL-safe Base64 content into a Bitmap.
 */
package jaldato.org.wallclaimerV2.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.domain.rest.ClaimRestResponse;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.InternetAvailable;
import jaldato.org.wallclaimerV2.util.Objects.Claim;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.StorageUtil;
import jaldato.org.wallclaimerV2.util.WidgetUtil;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class WallpaperDownloaderService extends Service {
    private static final String CHANNEL_Name = "WallpaperDownloaderService";
    /**
     * One ID is used for startForeground and for every later notify, so each progress update
     * replaces the foreground notification instead of adding a new one.
     */
    private int NOTIFICATION_ID = 1;
    NotificationManager notificationManager;
    NotificationCompat.Builder notification_builder;
    /**
     * Stays true until the first builder is made. createOrUpdateNotification then clears it and
     * only retitles the kept builder after that.
     */
    private boolean firstNotification = true;
    /**
     * Set on the first start and never cleared, so a later onStartCommand on the same instance
     * returns at once without starting another HandlerThread.
     */
    private boolean isStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isStarted) {
            return START_REDELIVER_INTENT;
        } else {
            isStarted = true;
        }
        // On API 26+ the channel must exist before the first notification is posted, so it is
        // created ahead of showNotification and startForeground.
        createNotificationChannel();
        Notification startNotification = showNotification(getString(R.string.notification_retrievingClaims));

        // startForeground receives the same Notification object that showNotification already
        // posted under NOTIFICATION_ID.
        startForeground(NOTIFICATION_ID, startNotification);

        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work doesn't disrupt our UI.
        HandlerThread thread = new HandlerThread("WallpaperDownloaderService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        Looper serviceLooper = thread.getLooper();
        ServiceHandler serviceHandler = new ServiceHandler(serviceLooper);

        // Send a message to start the job, carrying the start ID
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        serviceHandler.sendMessage(msg);
        // The job only starts requests whose answers come on the main thread, so the thread ends after it.
        thread.quitSafely();

        // If we get killed, after returning from here, restart
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    private Notification showNotification(String text) {

        NotificationCompat.Builder notification_builder = createOrUpdateNotification(text);
        // build() is used from Jelly Bean on; older releases use the deprecated getNotification().
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                notification_builder.build() :
                notification_builder.getNotification();
        // createOrUpdateNotification has already set firstNotification to false by this point, so
        // every notification built here carries FLAG_ONGOING_EVENT.
        if (!firstNotification) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        // Issue the notification
        notificationManager.notify(NOTIFICATION_ID, notification);

        return notification;
    }

    private void createNotificationChannel() {
        // Fills the notificationManager field that showNotification calls notify on, so this must
        // run before any showNotification call.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id of the channel.
        String CHANNEL_ID = "WallpaperDownloaderService";

        // Create the NotificationChannel on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "notificationChannel";
            String description = "WallpaperDownloaderService getting claims ";
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The channel ID equals CHANNEL_Name, which the builder uses, so this service's
            // notifications post to this channel.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);

            try {
                notificationManager.createNotificationChannel(mChannel);
            }
            catch (NullPointerException e) {
                // The exception is only logged, and the service carries on.
                Log.d("ContentValues", "onHandleIntent: anrdoid O nullpointer");
            }
        }
    }

    private NotificationCompat.Builder createOrUpdateNotification(String text) {
        if (firstNotification) {
            // The first call builds and keeps the builder in the field. The local variable shadows
            // the field until it is assigned below.
            NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(this, CHANNEL_Name)
                    .setSmallIcon(R.drawable.wallclaimer_icon_notification)
                    .setContentTitle(text)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            this.firstNotification = false;
            this.notification_builder = notification_builder;

        } else {
            // Later calls only replace the title, so the icon, auto-cancel and priority stay as
            // first set.
            notification_builder.setContentTitle(text);
        }
        return this.notification_builder;
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Writing 0 lets the next claim message with a non-zero ID pass MessageReceiver's
         * duplicate check.
         */
        private void clearPreviousClaimSharedPref(SharedPreferences sharedPrefApp) {
            sharedPrefApp.edit().putLong(getString(R.string.previousClaimID), 0).apply();
        }

        /**
         * Runs on the HandlerThread. The nested API calls start through execute(), and their
         * callbacks handle each stage, with every path ending in stopSelf.
         */
        @Override
        public synchronized void handleMessage(Message msg) {
            final SharedPreferences sharedPrefApp = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
            // Without internet, the service stops before making any request.
            if (!InternetAvailable.isInternetAvailable()) {
                clearPreviousClaimSharedPref(sharedPrefApp);
                stopSelf();
                return;
            }

            showNotification("Checking for new claims");

            WallClaimerApi.hasClaim(result -> {
                if (result.getError() != null) {
                    clearPreviousClaimSharedPref(sharedPrefApp);
                    stopSelf();
                    return;
                }
                // No new claims available
                if (!result.getResult().isHasClaim()) {
                    // This path is taken when the server answers without error but reports no new
                    // claim.
                    clearPreviousClaimSharedPref(sharedPrefApp);
                    stopSelf();
                    return;
                }

                showNotification(getString(R.string.downloading_new_claims_notification));

                WallClaimerApi.getAllClaimsNoMark(claimsResult -> {
                    if (claimsResult.getError() != null) {
                        clearPreviousClaimSharedPref(sharedPrefApp);
                        stopSelf();
                    } else {
                        ClaimRestResponse[] claims = claimsResult.getResult();
                        // For example, 3 claims give "Saving 3 claims", while 1 or 0 give the
                        // singular "claim".
                        showNotification("Saving " + claims.length + " " + ((claims.length > 1) ? "claims" : "claim"));
                        try {
                            // The server is told the claims were received only after all of them
                            // are saved. An IOException skips that call, so the claims stay
                            // unmarked.
                            setWallPaperIfUserAvailableAndSaveInternalPictures(claims);
                            // stopSelf runs whatever setAllClaimsReceived returns, and
                            // previousClaimID is left unchanged on this path.
                            WallClaimerApi.setAllClaimsReceived(listAsyncTaskResult -> stopSelf()).execute();
                        } catch (IOException e) {
                            e.printStackTrace();
                            clearPreviousClaimSharedPref(sharedPrefApp);
                            stopSelf();
                        }
                    }
                }).execute();
            }).execute();
        }
    }

    /**
     * Decodes and stores every claim whose content is a picture, then applies only the newest as
     * wallpaper. Any FileNotFoundException aborts the whole batch.
     */
    private synchronized void setWallPaperIfUserAvailableAndSaveInternalPictures(ClaimRestResponse[] claims) throws IOException {
        SharedPreferences sharedPrefApp = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        ArrayList<Claim> validClaims = new ArrayList<>();
        Bitmap latestClaimBitmap = null;
        Claim latestClaim = null;
        for (ClaimRestResponse claim : claims) {
            Friend sender = new Friend(
                    claim.getClaimer().getId(),
                    claim.getClaimer().getUsername());
            String base64Content = claim.getContent();
            final Claim claimObject = ClaimUtil.createClaimObject(claim);
            // Null here means the Base64 or the image bytes could not be decoded.
            Bitmap claimBitmap = StringToBitMap(base64Content);
            // A claim whose content is no picture is left out.
            if (claimBitmap == null) {
                continue;
            }
            // The first claim is always taken. A later one replaces it only if its timestamp is
            // non-null and strictly newer, or the taken one has none, so with equal timestamps the
            // earlier claim in the array wins.
            if (latestClaim == null || (claimObject.getCalenderTimeStamp() != null && (latestClaim.getCalenderTimeStamp() == null || claimObject.getCalenderTimeStamp().getTimeInMillis() > latestClaim.getCalenderTimeStamp().getTimeInMillis()))) {
                // copy(config, true) keeps a separate mutable pixel buffer for the newest claim
                // chosen so far.
                latestClaimBitmap = claimBitmap.copy(claimBitmap.getConfig(), true);
                latestClaim = claimObject;

            }
            // Save copy of bitmap to internal storage
            ClaimUtil.savePictureOfClaim(this, claimBitmap, claimObject);
            try {
                // saveWallpaper defaults to false, so external copies are written only when that
                // flag is stored as true. The file name is Claim_ followed by the current time as
                // yyyyMMdd_HHmmss, the sender's username and the claim ID, ending in .jpg.
                final boolean savePictures = sharedPrefApp.getBoolean("saveWallpaper", false);
                if (savePictures) {
                    StorageUtil.saveImageToExternalStorage(this, claimBitmap,
                            String.format(Locale.ENGLISH,
                                    "Claim_%s_%s_%s.jpg",
                                    new SimpleDateFormat("yyyyMMdd_HHmmss",
                                            Locale.ENGLISH).format(new Date()),
                                    claimObject.getSendersUsername(),
                                    claimObject.getClaimID()),
                            "saved_wallpapers");
                }
            } catch (FileNotFoundException e) {
                // Logs an analytics event and prints the images/ folder listing, then rethrows.
                // This skips sorting, the wallpaper change and the file cleanup for the whole
                // batch.
                Bundle bundle = new Bundle();
                bundle.putString("class_name", "ClaimUtil");
                bundle.putString("error", "FileNotFoundException");
                FirebaseAnalytics.getInstance(this).logEvent("fileNotFoundClaimUtilGetPicture", bundle);
                File path = new File(getFilesDir(), "images/");
                System.out.println(Arrays.toString(path.listFiles()));
                e.printStackTrace();
                throw e;
            }
            // Only claims whose picture decoded and saved reach this list.
            validClaims.add(claimObject);
        }
        // Sort claims by time
        Collections.sort(validClaims, new ClaimUtil.claimTimeComparator());
        // Add all claims and save them
        for (Claim claim : validClaims) {
            // Claims are added one at a time, in the order set by claimTimeComparator.
            ClaimUtil.add_extra_claim_and_save(this, claim);
        }
        // Change wallpaper and update widget
        if (latestClaimBitmap != null && sharedPrefApp.getBoolean("available", true)) {
            // The wallpaper changes only when at least one picture decoded and the available
            // preference is not false; a missing value counts as true. The widget then shows the
            // same newest claim, and onlyKeepValidFiles runs afterwards whenever this point is
            // reached.
            showNotification("Magically changing wallpaper");
            setAsWallpaperService.setAsWallpaper(latestClaimBitmap, this);
            WidgetUtil.updateWidget(this, latestClaim);
        }
        // Remove files that are no longer valid
        ClaimUtil.onlyKeepValidFiles(this);
    }

    /**
     * Decodes URL-safe Base64, which uses - and _ in place of + and /, and then the image bytes.
     * Returns null when the Base64 is malformed, when BitmapFactory cannot decode the bytes, or on
     * any other exception.
     */
    public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.URL_SAFE);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            return null;
        }
    }
}
