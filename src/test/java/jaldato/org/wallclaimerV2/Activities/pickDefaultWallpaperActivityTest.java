/*
 * Follows the default wallpaper from unset to applied twice. The settings button first shows the
 * no-default toast. A gallery registered for ACTION_PICK then lets pickDefaultWallpaperActivity
 * store a picked image. After that, both the settings button and a home-screen widget apply it
 * through setAsWallpaperService. The screen or the widget starts that service each time, and the
 * test runs it explicitly.
 */
package jaldato.org.wallclaimerV2.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.Services.setAsWallpaperService;
import jaldato.org.wallclaimerV2.Widget.Widget;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.ClaimUtil;

/** The default wallpaper is picked, then set from the settings and from the widget. */
@RunWith(RobolectricTestRunner.class)
public class pickDefaultWallpaperActivityTest {

    private Application app;

    @BeforeClass
    public static void startBackend() {
        // One backend serves every test in the class.
        Backend.start();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        Claims.signIn();
    }

    private Bitmap wallpaper() {
        // The current system wallpaper bitmap, or null while none is set.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void pickedDefaultWallpaperIsSetFromSettingsAndFromTheWidget() throws IOException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setDefaultImage).performClick();
        Claims.runStartedService(setAsWallpaperService.class);
        // The toast joins two strings with a newline.
        String none = app.getString(R.string.no_default_wallpaper_1) + "\n" + app.getString(R.string.no_default_wallpaper_2);
        Wait.until(() -> none.equals(ShadowToast.getTextOfLatestToast()));

        // A gallery app answers the picker, which opens at once as none is set.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        settings.findViewById(R.id.pickDefaultImage).performClick();
        // The button opens pickDefaultWallpaperActivity, which itself starts the gallery chooser
        // for result.
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(pickDefaultWallpaperActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(pickDefaultWallpaperActivity.class, pick).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        File picture = new File(app.getCacheDir(), "beach.jpg");
        // A 60x120 JPEG in the cache, returned as the picked data URI.
        ImageIO.write(new BufferedImage(60, 120, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Receiving the result stores a default wallpaper URI.
        assertNotNull(ClaimUtil.getDefaultWallpaperUri(app));

        settings.findViewById(R.id.setDefaultImage).performClick();
        Claims.runStartedService(setAsWallpaperService.class);
        // With a default now stored, the same button applies it once the service runs.
        Wait.until(() -> wallpaper() != null);
        Bitmap fromSettings = wallpaper();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A widget bound to the app's widget layout; tapping its default-wallpaper view fires the
        // click it was given.
        int widgetId = widgets.createWidget(Widget.class, R.layout.widget);
        widgets.getViewFor(widgetId).findViewById(R.id.appwidget_defaultWallpaper).performClick();
        // Runs the work the tap posted, which starts the service.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Claims.runStartedService(setAsWallpaperService.class);
        // Compared by reference: a bitmap set anew is a different object from the one set from
        // settings.
        Wait.until(() -> wallpaper() != fromSettings);
    }
}
