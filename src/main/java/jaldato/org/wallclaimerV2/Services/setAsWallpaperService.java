/*
 * Sets the device wallpaper from a picture. As an IntentService, onHandleIntent runs on a worker
 * thread for each start intent. It loads the image named by the IMAGE_URI extra, or the default
 * wallpaper URI from ClaimUtil when that extra is absent, and reports the outcome with toasts
 * posted to the main looper. The static setAsWallpaper, which WallpaperDownloaderService also
 * calls directly, sizes the bitmap for the screen and gives it to WallpaperManager for the home
 * screen and, unless the preference turns it off, the lock screen. onCreate puts the service in
 * the foreground with a low-importance notification.
 */
package jaldato.org.wallclaimerV2.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.ClaimUtil;

import java.io.IOException;

public class setAsWallpaperService extends IntentService {
    public static String IMAGE_URI = "imageUri";
    public static String SHOW_TOAST = "showToast";
    public static String ONBOARDING_IMAGE_URI = "android.resource://jaldato.org.wallclaimerV2/drawable/onboarding";
    private NotificationManager notificationManager;
    /**
     * This channel is used by createNotification and created under the same ID in
     * showNotification.
     */
    private String CHANNEL_ID = "widget";
    private int Notification_id = 456;

    public setAsWallpaperService() {
        super("setAsWallpaperService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service enters the foreground in onCreate, before any onHandleIntent call, using
        // foreground ID 1.
        startForeground(1,showNotification());
    }

    private Notification showNotification() {

        // Building the notification needs no channel; the channel only has to exist once the
        // notification is posted, which happens after this method returns.
        NotificationCompat.Builder builder = createNotification(getString(R.string.notification_defaultwallpaper));

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the NotificationChannel on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "notificationChannel";
            String description = "Set default wallpaper";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            try {
                notificationManager.createNotificationChannel(mChannel);
            }
            catch (NullPointerException e) {
                Log.d("ContentValues", "onHandleIntent: anrdoid O nullpointer");
            }
        }

        return builder.build();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context appContext = getApplicationContext();
        Bitmap source = null;
        String uriString = intent.getStringExtra(IMAGE_URI);
        // Toasts are shown unless the sender passes false for SHOW_TOAST.
        boolean showToast = intent.getBooleanExtra(SHOW_TOAST,true);
        Uri source_image_uri;

        // Default Wallpaper
        if (uriString == null) {
            // Without an IMAGE_URI extra, the stored default wallpaper is used. When none is
            // stored, an error toast appears and the wallpaper stays unchanged.
            source_image_uri = ClaimUtil.getDefaultWallpaperUri(appContext);
            if (source_image_uri == null){
                // Toasts need a Looper thread, but onHandleIntent runs on the IntentService
                // worker, so every toast here is posted to the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    String toastErrorMessage = getString(R.string.no_default_wallpaper_1) + "\n" + getString(R.string.no_default_wallpaper_2);
                    Toast.makeText(getApplicationContext(),toastErrorMessage , Toast.LENGTH_SHORT).show();
                });
                return;
            }
            //user Selected Wallpaper
        } else {
            source_image_uri = Uri.parse(uriString);
        }

        try {
            // Loads the full-size image through the content resolver. An unreadable URI throws
            // IOException, which only shows a failure toast.
            source = MediaStore.Images.Media.getBitmap(this.getContentResolver(), source_image_uri);
            if (source != null) {
                if(showToast) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        Toast.makeText(getApplicationContext(), getString(R.string.setting_chosen_wallpaper), Toast.LENGTH_SHORT).show();
                    });
                }
                setAsWallpaper(source,this);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.default_wallpaper_no_photo_found), Toast.LENGTH_SHORT).show();
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_loading_photo), Toast.LENGTH_SHORT).show());
        }
        notificationManager.cancel(Notification_id);
    }

    /**
     * Scales the source to fit inside width by height while keeping its aspect ratio. It returns
     * the source unchanged when any size is non-positive, for example when the requested
     * dimensions are 0.
     */
    private static Bitmap scale(Bitmap source, int width, int height) {
        if (width <= 0 || height <= 0 || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return source;
        }

        // Match one requested dimension exactly and derive the other from the aspect ratio
        float widthRatio = (float) source.getWidth() / (float)width;
        float heightRatio = (float) source.getHeight() / (float)height;
        // The larger ratio decides which side is matched. For example, a 2000x1000 source into
        // 1080x1920 gives ratios 1.85 and 0.52, so the width stays 1080 and the height becomes
        // 1080/2000*1000 = 540. The result fits the box without cropping.
        if (widthRatio >= heightRatio) {
            height = (int) ((float) width / (float) source.getWidth() * source.getHeight());
        } else {
            // heightRatio > widthRatio
            width = (int) ((float)height / (float)source.getHeight() * source.getWidth());
        }

        // Truncation can reach 0 for extreme shapes. For example, a 10000x1 source into 100x100
        // gives a height of 0, and the source is then returned unscaled.
        if (width <= 0 || height <= 0) {
            return source;
        }

        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        float scaleX = (float)width/(float)source.getWidth();
        float scaleY = (float)height/(float)source.getHeight();
        float pivotX = (float)width/2;
        float pivotY = (float)height/2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(dest);
        canvas.setMatrix(matrix);
        // Scaling about the destination centre while drawing the source centred on that point maps
        // it exactly onto dest. In the example, the left edge at 540-1000 = -460 lands at 540 -
        // 1000*0.54 = 0, and the right edge lands at 1080.
        canvas.drawBitmap(source, pivotX - source.getWidth()/2, pivotY - source.getHeight()/2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return dest;
    }

    public static void setAsWallpaper(Bitmap wallpaper,Context appContext) {
        DisplayMetrics metrics = appContext.getApplicationContext().getResources().getDisplayMetrics();
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        WallpaperManager mWallManager = WallpaperManager.getInstance(appContext.getApplicationContext());
        // The screen size is suggested as the wallpaper size before the desired minimums are read
        // below.
        mWallManager.suggestDesiredDimensions(widthPixels, heightPixels);

        Bitmap scaled_wallpaper;

        SharedPreferences sharedPrefApp = appContext.getSharedPreferences(appContext.getString(R.string.sharedPrefs),MODE_PRIVATE);
        boolean useCroppedWallpaper = sharedPrefApp.getBoolean("croppedWallpaperMode",false);

        if (useCroppedWallpaper){
            // Cropped mode center-crops to exactly the screen size; otherwise the whole image is
            // scaled to fit the desired minimum dimensions.
            scaled_wallpaper = ThumbnailUtils.extractThumbnail(wallpaper, widthPixels, heightPixels);
        }else{
            int MinimumWidth = mWallManager.getDesiredMinimumWidth();
            int MinimumHeight = mWallManager.getDesiredMinimumHeight();
            scaled_wallpaper = scale(wallpaper,MinimumWidth,MinimumHeight);
        }
        try {
            final String lock_setting = appContext.getString(R.string.changeLockscreen);
            // changeLockscreen defaults to true when it is unset.
            final boolean changeLock = sharedPrefApp.getBoolean(lock_setting, true);
            if (changeLock) {
                //set the main wallpaper.Set allowbackup to true
                mWallManager.setBitmap(scaled_wallpaper, null, true, WallpaperManager.FLAG_SYSTEM);
                //set cropped wallpaper for lockscreen. Set allowbackup to true
                Bitmap lockwallpaper = ThumbnailUtils.extractThumbnail(wallpaper, widthPixels, heightPixels);
                // The lock screen always gets a screen-sized center crop of the original image,
                // whatever the cropped mode setting is.
                mWallManager.setBitmap(lockwallpaper, null, true, WallpaperManager.FLAG_LOCK);
            }
            else{
                // With the lock screen setting off, only the home screen wallpaper changes.
                mWallManager.setBitmap(scaled_wallpaper,null, true, WallpaperManager.FLAG_SYSTEM);
            }

        } catch (IOException e) {
            // A failure to set either wallpaper is only printed; callers get no signal.
            e.printStackTrace();
        }


    }

    // Alternative for NotificationBuilder
    private NotificationCompat.Builder createNotification(String text) {
        // Each call makes a new builder on the widget channel; showNotification calls it once per
        // service creation.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.wallclaimer_icon_notification)
                .setContentTitle(text)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }
}
