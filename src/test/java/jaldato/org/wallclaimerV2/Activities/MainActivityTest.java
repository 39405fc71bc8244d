/*
 * Robolectric tests for the home screen and for picking the picture that starts a claim. Each test
 * signs in and opens the app's shared preferences. The first test primes remote config and a
 * stored warning flag, then checks that the messaging token is saved, that the update and warning
 * dialogs show, and that four buttons open their screens. The other tests drive the picker through
 * pickPicture: it answers the chooser that home started for a result, checks that the preview
 * opens, and checks that the picture was saved under files/saved_images. These tests cover gallery
 * picks, unreadable files, the launcher shortcut, the widget click with the old picker, EXIF
 * rotation and the camera's content URI from API 24.
 */
package jaldato.org.wallclaimerV2.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.FriendsOverviewActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;
import jaldato.org.wallclaimerV2.util.Error.BlockAndWarnUtil;
import jaldato.org.wallclaimerV2.util.ImagePicker;

/** The home screen, and picking the picture that starts a claim. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Claims.signIn();
        // This is the preferences file that home writes the messaging token to and reads the
        // warning and old-picker flags from.
        prefs = app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
    }

    /** A 40 x 30 picture on the device, as a gallery hands it back. */
    static Uri picture(Context context) throws Exception {
        // The picture is written to the cache directory and returned as a file URI;
        // PreviewScreenActivityTest reuses it as shared content.
        File file = new File(context.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Taps the button and returns the class name of the activity it started.
     */
    private String opens(MainActivity home, int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /** Answers the picker the home screen started with the result; checks the preview it opens and returns the saved picture. */
    private File pickPicture(MainActivity home, String pickerAction, Intent result) throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The picker is started as a chooser, so the wrapped pick intent's action is what gets
        // compared.
        assertEquals(pickerAction, picker.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, result);
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewScreenActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the saved picture as a folder extra and a name extra, which are
        // joined back into a path here.
        File saved = new File(preview.getStringExtra(app.getString(R.string.FILEFOLDER)), preview.getStringExtra(app.getString(R.string.FILENAME)));
        assertEquals(new File(app.getFilesDir(), "saved_images"), saved.getParentFile());
        assertTrue(saved.length() > 0);
        return saved;
    }

    @Test
    public void homeOpensScreensAsksForUpdateSendsTokenAndReplaysWarning() {
        // Remote config defaults are set so that the update prompt checked below appears on start.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("force_new_minimum_version", "93"));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("force_update_required", true));
        // This flag makes home show the prohibited-content warning again when it opens.
        prefs.edit().putBoolean(BlockAndWarnUtil.SHOW_WARNING, true).apply();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The token is fetched from FirebaseMessaging, and the test waits until home has stored
        // the same value under GCMToken.
        Wait.until(() -> token.equals(prefs.getString(app.getString(R.string.GCMToken), "")));
        // Both dialogs are checked: the update prompt as the latest AlertDialog and the warning as
        // the latest dialog.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals(app.getString(R.string.new_version_available_message), shadowOf(update).getMessage());
        TextView warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.warning_prohibited_content), warning.getText().toString());

        assertEquals(SettingsActivity.class.getName(), opens(home, R.id.settingsButton));
        assertEquals(InfoActivity.class.getName(), opens(home, R.id.infoButton));
        assertEquals(ClaimHistoryActivity.class.getName(), opens(home, R.id.claimHistoryButton));
        assertEquals(FriendsOverviewActivity.class.getName(), opens(home, R.id.FriendsBUTTON));
    }

    @Test
    public void pickedPictureIsSavedAndPreviewed() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.claimButton).performClick();
        // A gallery answer carries the picture's URI in the result's data.
        pickPicture(home, Intent.ACTION_GET_CONTENT, new Intent().setData(picture(app)));

        // A picked file that can no longer be opened, or is no picture, opens no preview: the picker stays the last screen started.
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "no picture".getBytes());
        for (File file : List.of(new File(app.getCacheDir(), "gone.jpg"), notes)) {
            home.findViewById(R.id.claimButton).performClick();
            // The result answers the chooser that this click started, but it names a missing file
            // or a text file instead of a picture.
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(file)));
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        }

        // The launcher shortcut "Claim" that App publishes opens the picker straight away too.
        Intent shortcut = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getIntent();
        pickPicture(Robolectric.buildActivity(MainActivity.class, shortcut).setup().get(), Intent.ACTION_GET_CONTENT, new Intent().setData(picture(app)));
    }

    @Test
    public void widgetClaimClickOpensTheOldPickerWhenSet() throws Exception {
        // With this flag set, home uses the old picker, whose intent is ACTION_PICK rather than
        // ACTION_GET_CONTENT.
        prefs.edit().putBoolean(app.getString(R.string.useOldImagePicker), true).apply();
        // A gallery that handles ACTION_PICK for external images is registered with the shadow
        // package manager, so the pick intent has a handler.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);

        // The widget's click intent carries the action and extra "claimClick", and home opens the
        // picker as soon as it starts.
        Intent widgetClick = new Intent(app, MainActivity.class).setAction("claimClick").putExtra("claimClick", true);
        pickPicture(Robolectric.buildActivity(MainActivity.class, widgetClick).setup().get(), Intent.ACTION_PICK, new Intent().setData(picture(app)));

        // A camera photo taken sideways (EXIF: rotate 90) is saved upright.
        File photo = new File(app.getExternalCacheDir(), "tempImage");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The new picker reads a gallery picture's EXIF through the content resolver too.
        assertEquals(90, ImagePicker.getRotationNewImagePicker(app,
                FileProvider.getUriForFile(app, "com.example.wallclaimer.fileprovider", photo), false));
        File saved = pickPicture(Robolectric.buildActivity(MainActivity.class, widgetClick).setup().get(), Intent.ACTION_PICK, new Intent());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        // A 1280 x 720 picture rotated by 90 degrees is saved 720 wide and 1280 high.
        assertEquals(720, size.outWidth);
        assertEquals(1280, size.outHeight);

        // From API 24 on, the camera gets its file as a content URI (a file URI throws FileUriExposedException).
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // A camera that handles ACTION_IMAGE_CAPTURE is registered, so the capture intent has a
        // handler.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to N (24) only around claimClick and restored in finally, so later tests
        // see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            home.claimClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The capture intent is wrapped in the chooser that home started for a result.
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("content", capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());
    }
}
