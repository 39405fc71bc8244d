/*
 * Chooses the first screen at start-up. Users not marked logged in go to LogInSignUpActivity.
 * Logged-in users go to ProfilePictureActivty until the AskedProfilePictureOnce flag is set, and
 * to MainActivity after that. Before routing a logged-in user, a one-time migration runs on a
 * worker thread: it reads the old PNG default wallpaper and the PNG for each claim, saves each
 * again through ClaimUtil and deletes the originals. It then recreates the activity, so onCreate
 * runs the routing again with the flag now set.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import jaldato.org.wallclaimerV2.Activities.MainActivity;
import jaldato.org.wallclaimerV2.Activities.ProfilePictureActivty;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The application context is enough here because it is only used to read preferences.
        Context context = getApplicationContext();
        boolean hasLoggedIn = AccountUtil.getHasLoggedIn(context);

        if (hasLoggedIn)
        {
            //first check if already converted.
            SharedPreferences prefs = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
            // This is a one-time migration flag. ConvertAllPictures sets it once all pictures are
            // done, even if some failed, because those IOExceptions are caught inside and not
            // retried.
            boolean alreadyConverted = prefs.getBoolean("ConvertedFromPNGtoJPG", false);

            if (!alreadyConverted){
                // The pictures are converted on a background thread; this screen is then created
                // again and routes on from here.
                ConvertAllPictures();
                // Returns without calling finish(), so the activity stays alive for the dialog and
                // the later recreate().
                return;
            }

            boolean askedProfilePictureOnce = prefs.getBoolean(getString(R.string.AskedProfilePictureOnce), false);

            if (askedProfilePictureOnce){
                goToMainActivity();
            }else{
                goToProfilePictureActivity();
            }

        }
        else
            goToLoginSignupActivity();
        // Closes the launcher so that pressing Back on the next screen does not return to it.
        finish();
    }

    private void goToMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the dialog and re-saves each old PNG through ClaimUtil on a background thread,
     * deleting it afterwards. Then it sets the flag, dismisses the dialog and recreates this screen.
     */
    private void ConvertAllPictures(){
        ProgressDialog pd =  new ProgressDialog(this);
        pd.setTitle("Loading");
        pd.setMessage("Applying performance improvement update");
        pd.setCancelable(false);
        pd.show();

        // Bitmap decoding and file writes run off the main thread so the non-cancelable dialog can
        // render; UI work is handed back through runOnUiThread.
        new Thread(() -> {
            Uri customDefaultWallpaperUri = getOldDefaultWallpaperUri(this);
            if (customDefaultWallpaperUri != null) {
                try {
                    Bitmap customWallPaper = MediaStore.Images.Media.getBitmap(getContentResolver(), customDefaultWallpaperUri);
                    ClaimUtil.saveDefaultWallpaper(this, customWallPaper);

                    // The URI from getOldDefaultWallpaperUri is a file: URI, so its path names the
                    // old file directly.
                    File oldDefaultWallPaperFile = new File(customDefaultWallpaperUri.getPath());
                    oldDefaultWallPaperFile.delete();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // When a claim's old PNG is missing, FileInputStream throws FileNotFoundException, an
            // IOException, so that claim is skipped and the loop goes on.
            for (Claim claim : ClaimUtil.getClaimsFromMemory(this)) {
                try {
                    Bitmap pictureOfClaim = getOldPictureForClaimWithClaimId(this, claim.getClaimID());
                    ClaimUtil.savePictureOfClaim(this, pictureOfClaim, claim);

                    // This is the same path that getOldPictureForClaimWithClaimId reads; for
                    // example, claim 42 is files/images/42.png.
                    String filename = claim.getClaimID() + ".png";
                    File folder = new File(this.getFilesDir(), "images/");
                    File oldFile = new File(folder, filename);

                   oldFile.delete();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Written before the UI callback so the recreated onCreate already sees true and does
            // not start the migration again.
            getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE).edit().putBoolean("ConvertedFromPNGtoJPG", true).apply();
            runOnUiThread(() -> {
                pd.dismiss();
                recreate();
            });
        }).start();
    }

    public static Uri getOldDefaultWallpaperUri(Context context){
        Uri uri = null;
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the folder if needed; the method returns null when no old default
        // wallpaper file exists, so that step is skipped.
        File directory = cw.getDir("DefaultWallpaperFolder", Context.MODE_PRIVATE);

        File file = new File(directory, "DefaultWallpaper.png");
        if (file.exists())
            uri =  Uri.fromFile(file);

        return uri;
    }

    public static Bitmap getOldPictureForClaimWithClaimId(Context context, long claimID) throws IOException {

        String fileName = claimID + ".png";
        File folder = new File(context.getFilesDir(), "images/");
        File file = new File(folder, fileName);
        FileInputStream fileInputStream = new FileInputStream(file);
        // decodeStream returns null rather than throwing when the file is not a decodable image.
        Bitmap bmp = BitmapFactory.decodeStream(fileInputStream);
        fileInputStream.close();

        return bmp;
    }

    private void goToLoginSignupActivity() {
        Intent intent = new Intent(this, LogInSignUpActivity.class);
        startActivity(intent);
    }

    private void goToProfilePictureActivity() {
        Intent intent = new Intent(this, ProfilePictureActivty.class);
        intent.putExtra(ProfilePictureActivty.ATLOGIN_FLAG, true);
        startActivity(intent);
    }
}
