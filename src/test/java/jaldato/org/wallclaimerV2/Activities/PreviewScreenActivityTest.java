/*
 * Robolectric tests for the preview screen. Before each test a 40 x 30 JPEG is written to
 * files/saved_images/TempImage1.jpg, and open() shows the preview on it. One test adds a message
 * through the dialog and checks the toast and the extra that reaches FriendsActivity. The same
 * test runs uCrop's activity and hands its result back, checking that the file and the shown image
 * change, and that leaving asks first and then returns to MainActivity with the task cleared.
 * Another test checks the limit of 140 URL-encoded characters on the message. A third shares a
 * picture into the app and checks that it is saved beside the earlier picture, which no longer
 * exists afterwards.
 */
package jaldato.org.wallclaimerV2.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import jaldato.org.wallclaimerV2.Activities.FriendsSendScreen.FriendsActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.testutil.StartIfNeededShadow;

/** The preview (message, crop, back), the claim message rule, and an image shared into the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartIfNeededShadow.class)
public class PreviewScreenActivityTest {

    private Context app;
    private File picture;

    @Before
    public void savePicture() throws Exception {
        app = RuntimeEnvironment.getApplication();
        picture = new File(app.getFilesDir(), "saved_images/TempImage1.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    private PreviewScreenActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(PreviewScreenActivity.class, intent).setup().get();
    }

    private PreviewScreenActivity open() {
        return open(new Intent(app, PreviewScreenActivity.class)
                .putExtra(app.getString(R.string.FILENAME), picture.getName())
                .putExtra(app.getString(R.string.FILEFOLDER), picture.getParent()));
    }

    private Bitmap shown(PreviewScreenActivity preview) {
        // Reads the bitmap that the preview's ImageView currently shows.
        return ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.photoDisplay)).getDrawable()).getBitmap();
    }

    /** Opens the message dialog, types the text and taps add; returns the dialog. */
    private Dialog addMessage(PreviewScreenActivity preview, String text) {
        preview.findViewById(R.id.fab_sendClaimMessage).performClick();
        // The message dialog is the latest dialog shown after the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_addMessage)).setText(text);
        dialog.findViewById(R.id.addButton_inAddFriend).performClick();
        // The dialog is returned so the caller can check isShowing: an accepted message closes it,
        // and a refused message leaves it open.
        return dialog;
    }

    /** Taps send; returns the intent that opens the recipients screen. */
    private Intent send(PreviewScreenActivity preview) {
        preview.findViewById(R.id.sendButton).performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(FriendsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void messageIsShownCropIsWrittenBackAndBackAsksFirst() throws Exception {
        PreviewScreenActivity preview = open();
        // The shown image is the 40-pixel-wide picture saved in @Before.
        assertEquals(40, shown(preview).getWidth());

        assertFalse(addMessage(preview, "See you at the lake").isShowing());
        // The toast uses a custom layout, so its text is read from text_custom_toast.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_custom_toast);
        assertEquals("See you at the lake", toast.getText().toString());
        assertEquals("See you at the lake", send(preview).getStringExtra(app.getString(R.string.claimMessage)));

        byte[] before = Files.readAllBytes(picture.toPath());
        Bitmap shownBefore = shown(preview);
        preview.findViewById(R.id.fab_crop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
        // The crop screen is built from the intent that the preview started for a result. Its
        // result code and intent are handed back to the preview as if the crop had finished.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(android.R.id.button1).performClick();
        shadowOf(preview).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        // Different bytes show that the cropped output was written over the saved picture, and a
        // new Bitmap object is shown.
        assertFalse(Arrays.equals(before, Files.readAllBytes(picture.toPath())));
        assertNotSame(shownBefore, shown(preview));

        // Started activities are cleared, so the null check below sees only what the back press
        // started.
        shadowOf(preview).clearNextStartedActivities();
        preview.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sureToLeave), shadowOf(leave).getTitle().toString());
        // The back press alone starts nothing; only the confirmation leaves the screen.
        assertNull(shadowOf(preview).getNextStartedActivity());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is drained so that work posted by the confirm button runs before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(preview).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void messageOver140EncodedCharactersIsRefused() {
        PreviewScreenActivity preview = open();
        String atLimit = new String(new char[140]).replace('\0', 'a');
        // 140 plain letters stay at 140 characters when URL-encoded, exactly at the limit, so the
        // message is accepted.
        assertFalse(addMessage(preview, atLimit).isShowing());

        // 24 "ä" are 144 characters once URL-encoded ("%C3%A4" each)
        Dialog refused = addMessage(preview, new String(new char[24]).replace('\0', 'ä'));
        assertTrue(refused.isShowing());
        EditText input = refused.findViewById(R.id.input_addMessage);
        assertEquals(app.getString(R.string.message_too_long), input.getError().toString());
        // The refused message did not replace the accepted one, so send still passes the 140
        // letters.
        assertEquals(atLimit, send(preview).getStringExtra(app.getString(R.string.claimMessage)));
    }

    @Test
    public void imageSharedIntoTheAppIsSavedAndPreviewed() throws Exception {
        // A fresh Firebase user, with an address made unique by nanoTime, is created before the
        // share arrives.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sharer" + System.nanoTime() + "@example.com", "secret123");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, MainActivityTest.picture(app));
        // Resolving against the app's manifest shows that an image/jpeg ACTION_SEND reaches
        // PreviewScreenActivity.
        share.setComponent(share.resolveActivity(app.getPackageManager()));
        assertEquals(PreviewScreenActivity.class.getName(), share.getComponent().getClassName());

        PreviewScreenActivity preview = open(share);
        assertEquals(40, shown(preview).getWidth());
        Intent next = send(preview);
        File saved = new File(next.getStringExtra(app.getString(R.string.FILEFOLDER)), next.getStringExtra(app.getString(R.string.FILENAME)));
        // The shared picture is saved in the same saved_images folder, and the picture written in
        // @Before is gone afterwards.
        assertEquals(picture.getParentFile(), saved.getParentFile());
        assertTrue(saved.length() > 0);
        assertFalse(picture.exists());
    }
}
