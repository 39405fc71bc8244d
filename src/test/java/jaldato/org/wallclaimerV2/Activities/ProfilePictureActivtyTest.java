/*
 * Drives the profile picture screen end to end under Robolectric. A registered gallery answers the
 * pick chooser, a real uCrop screen is run and its result is fed back, and the embedded backend's
 * moderation hook sees each upload and can reject it. Each test signs in afresh. Teardown resets
 * moderation to return null, which is the verdict under which an upload passes, so a warning or
 * block hook cannot leak into the next test. Results are read from the shared preferences, from
 * the server's /users/me profile and from the started-activity queues.
 */
package jaldato.org.wallclaimerV2.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonParser;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.Backend;
import jaldato.org.wallclaimerV2.testutil.Claims;
import jaldato.org.wallclaimerV2.testutil.Wait;

/** The own profile picture: picked, cropped, uploaded and shown; deleted; skipped; moderated. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureActivtyTest {

    private Application app;
    private Backend.Client me;
    /**
     * The app's named preferences, where the screen keeps the stored picture id under
     * "profilePicture" and the asked-once flag.
     */
    private SharedPreferences prefs;

    @Before
    public void signInWithGalleryAndCamera() {
        app = RuntimeEnvironment.getApplication();
        me = Claims.signIn();
        prefs = app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // CAMERA is granted before any screen opens, so the screen finds it already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        // Registers an activity for ACTION_PICK on external images so the package manager can
        // resolve the gallery intent the screen starts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
    }

    @After
    public void passEveryPicture() {
        // Runs after every test, failed ones included, so a warning or blocking hook cannot fail
        // the next test's upload.
        Backend.start().setModeration(picture -> null);
    }

    private ProfilePictureActivty open(boolean atLogin) {
        // ATLOGIN_FLAG selects the sign-in flow, which these tests see ending in MainActivity
        // after an upload or a skip.
        Intent intent = new Intent(app, ProfilePictureActivty.class).putExtra(ProfilePictureActivty.ATLOGIN_FLAG, atLogin);
        // setup() runs create, start and resume before returning the screen.
        return Robolectric.buildActivity(ProfilePictureActivty.class, intent).setup().get();
    }

    /** The gallery answers the open chooser with an 800x600 picture; on the crop screen Crop is tapped. */
    private void pickAndCrop(ProfilePictureActivty activity) throws Exception {
        ShadowActivity screen = shadowOf(activity);
        // Consumes the pick request the screen started; the result below must answer this same
        // intent.
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        File picture = new File(app.getCacheDir(), "me.jpg");
        // A blank 800x600 JPEG, wider than tall, so a 500x500 upload proves the crop made it
        // square.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        screen.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The screen answers the picked image by starting uCrop for result, and that intent is
        // built into a real UCropActivity.
        Intent crop = screen.getNextStartedActivityForResult().intent;
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        cropScreen.findViewById(android.R.id.button1).performClick();
        // Empties the app's started-activity queue, so the next entry a test reads is what the
        // profile screen starts after the crop result rather than leftover chooser or crop
        // intents.
        shadowOf(app).clearNextStartedActivities();
        // Hands the crop screen's own result code and data back as the answer to the crop request.
        screen.receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    private String serverPicture() {
        // String.valueOf of the Gson element gives JSON text. A picture id keeps its quotes, and a
        // JSON null or a missing field both become "null".
        return String.valueOf(JsonParser.parseString(me.call("GET", "/users/me", null)).getAsJsonObject().get("profilePicture"));
    }

    private void answerDialogWith(String message) {
        // Polls because the dialog appears only after the moderation verdict returns. The exact
        // text match keeps an unrelated dialog from ending the wait.
        Wait.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return text != null && message.equals(text.getText().toString());
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run what the button click posted before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedPictureIsCroppedUploadedAsSquareJpegShownThenHome() throws Exception {
        // The moderation hook records each uploaded byte array. The copy-on-write list lets the
        // backend add to it while the test thread reads.
        List<byte[]> uploads = new CopyOnWriteArrayList<>();
        Backend.start().setModeration(picture -> {
            uploads.add(picture);
            return null;
        });
        ProfilePictureActivty activity = open(true);
        pickAndCrop(activity);
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        byte[] upload = uploads.get(0);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the bytes sent are JPEG.
        assertTrue(upload[0] == (byte) 0xFF && upload[1] == (byte) 0xD8);
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(upload));
        // Worked case: the 800x600 pick comes out of crop and upload as 500x500.
        assertEquals(500, uploaded.getWidth());
        assertEquals(500, uploaded.getHeight());
        // serverPicture returns the id with its JSON quotes, so the stored preference is quoted to
        // compare.
        assertEquals(serverPicture(), "\"" + prefs.getString("profilePicture", "") + "\"");
        ImageView shown = activity.findViewById(R.id.photoView_ProfilePicture);
        assertEquals(500, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void storedPictureIsDeletedAndTheLoginPromptSkipped() throws Exception {
        // Stores a picture first, so the next open has one to delete.
        pickAndCrop(open(false));
        Wait.until(() -> !prefs.getString("profilePicture", "").isEmpty());

        ProfilePictureActivty activity = open(false);
        View delete = activity.findViewById(R.id.buttonDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion empties the local id and sets the server field to JSON null, which reads back
        // as "null".
        Wait.until(() -> prefs.getString("profilePicture", "").isEmpty());
        assertEquals("null", serverPicture());

        ProfilePictureActivty atLogin = open(true);
        // Drops activities queued by the earlier opens, so the next read is what Skip starts.
        shadowOf(app).clearNextStartedActivities();
        atLogin.findViewById(R.id.buttonSkip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean(app.getString(R.string.AskedProfilePictureOnce), false));
    }

    @Test
    public void contentWarningAndContentBlockShowTheirDialogs() throws Exception {
        // A warning verdict shows the warning dialog and stores no picture.
        Backend.start().setModeration(picture -> "CONTENT_WARNING");
        ProfilePictureActivty activity = open(false);
        pickAndCrop(activity);
        answerDialogWith(app.getString(R.string.warning_prohibited_content));
        assertEquals("", prefs.getString("profilePicture", ""));

        // A blocked verdict on a second try from the edit button signs the user out once the
        // dialog is confirmed.
        Backend.start().setModeration(picture -> "CONTENT_BLOCKED");
        activity.findViewById(R.id.fab_editProfilePicture).performClick();
        pickAndCrop(activity);
        answerDialogWith(app.getString(R.string.blocked_prohibited_content));
        assertFalse(AccountUtil.getHasLoggedIn(app));
    }
}
