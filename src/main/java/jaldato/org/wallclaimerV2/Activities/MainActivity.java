/*
 * Acts as the home screen: it signs out users with no valid session, then wires the claim,
 * friends, history, settings and info buttons. A claim click opens an image picker;
 * onActivityResult stores the chosen image as the only file in a private folder and hands its name
 * and folder to the preview screen through fname and fileLocation. While the activity is in the
 * foreground, a receiver registered in onResume and removed in onPause shows content warnings or
 * blocks sent as broadcasts, and onResume also shows any flags saved in preferences. It also
 * checks for forced updates, syncs the messaging token with the server, asks for notification
 * permission and animates a random colour theme when the logo is tapped.
 */
package jaldato.org.wallclaimerV2.Activities;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.FriendsOverviewActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.Firebase.ForceUpdateChecker;
import jaldato.org.wallclaimerV2.Services.MessageReceiver;
import jaldato.org.wallclaimerV2.util.Error.BlockAndWarnUtil;
import jaldato.org.wallclaimerV2.util.ImagePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MainActivity extends FragmentActivity implements ForceUpdateChecker.OnUpdateNeededListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * It only has to match between the startActivityForResult calls and the check in
     * onActivityResult.
     */
    private static final int PICK_IMAGE_ID = 234; // the number doesn't matter
    /**
     * The colour the theme currently shows, used as the start point of every colour animation; it
     * begins as the green resource.
     */
    public int currentThemeColor;
    private ClaimUpdateReceiver claimUpdateReceiver;
    private SharedPreferences sharedPref;
    private Context context;

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * the result API requires; the result is only logged either way.
     */
    private final ActivityResultLauncher<String> requestNotificationPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Log.d(TAG, "Notification permission granted");
                } else {
                    Log.d(TAG, "Notification permission denied");
                }
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = getApplicationContext();

        boolean firebaseUserExists = AccountUtil.firebaseUserExists();
        boolean hasLoggedIn = AccountUtil.getHasLoggedIn(this);

        // Without both a signed-in account and the saved logged-in flag, the user is signed out
        // and onCreate returns before any view setup, so sharedPref stays unset on this path.
        if (!firebaseUserExists || !hasLoggedIn) {
            SettingsActivity.signOut(context);
            return;
        }

        setTypeFacesOfTextviews();
        loadAd();
        ImageButton logo = findViewById(R.id.logo);

        // set a different logo on the WallClaimer logo
        setMainLogoWallClaimer(logo);
        setOnClickListenersForLogo(logo);


        //check for update
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();

        //check if there are new requests, sets the colour to yellow if there are
        sharedPref = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        boolean hasFriendRequests = sharedPref.getBoolean("newFriends", false);
        Button FriendsButton = findViewById(R.id.FriendsBUTTON);
        if (hasFriendRequests) {
            FriendsButton.setBackgroundColor(Color.YELLOW);
        }
        Intent intent = getIntent();
        // Another screen can start this activity with the "claimClick" extra set to true to open
        // the image picker at once.
        if(intent != null && intent.getBooleanExtra("claimClick", false)){
            claimClick();
        }

        // Make sure that the token stored on the server is the same token as that
        // on the device.
        checkTokenChanged();

        // set the currentThemeColor to green so the app knows which colour it has to animate from
        currentThemeColor = getResources().getColor(R.color.green);

        requestNotificationPermission();
    }

    private void requestNotificationPermission() {
        // notification permission is necessary for Android 13 and higher
        if (Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private void loadAd() {
        AdView adView = findViewById(R.id.adViewBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (claimUpdateReceiver == null) {
            claimUpdateReceiver = new ClaimUpdateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLAIM_CONTENT_WARNING");
        intentFilter.addAction("CLAIM_CONTENT_BLOCK");
        // Registered on every resume and unregistered on every pause, so broadcasts only show
        // dialogs while this screen is visible; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        ContextCompat.registerReceiver(this, claimUpdateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Flags saved while the screen was hidden are shown on return, since the receiver missed
        // those broadcasts.
        checkShowWarningOrBlocked();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (claimUpdateReceiver != null) {
            unregisterReceiver(claimUpdateReceiver);
        }
    }

    public void claimClick(View v) {
        claimClick();
    }

    public void claimClick() {
        // A stored setting chooses between the ImagePicker helper intent and a plain chooser for
        // any image content; both report back under PICK_IMAGE_ID.
        boolean useOldImagePicker = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE)
                .getBoolean(getString(R.string.useOldImagePicker), false);
        if(useOldImagePicker){
            startActivityForResult(ImagePicker.getPickImageIntent(this), PICK_IMAGE_ID);
        }
        else{
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_ID);
        }

    }

    public void settingsClick(View v) {
        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
    }

    public void infoClick(View v) {
        startActivity(new Intent(MainActivity.this, InfoActivity.class));
    }

    public void friendsClick(View v) {
        startActivity(new Intent(MainActivity.this, FriendsOverviewActivity.class));
    }

    public void gotoClaimHistory(View v) {
        startActivity(new Intent(MainActivity.this, ClaimHistoryActivity.class));
    }

    private void setMainLogoWallClaimer(ImageButton ic_claim_logo) {
        Date dt = Calendar.getInstance().getTime();

        Calendar cal = new GregorianCalendar();
        cal.setTime(dt);

        // Weeks above 49 or below 3 get the alternate logo; for example week 51 and week 1 show
        // it, while week 3 keeps the default.
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        if (week > 49 || week < 3) {
            ic_claim_logo.setImageResource(R.drawable.wallclaimer_kerst_crop);
        }
    }

    private void checkTokenChanged() {
        // A missing stored token reads as "", which differs from any token returned, so the first
        // fetch always registers it.
        final String token = sharedPref.getString(getString(R.string.GCMToken), "");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String tok = task.getResult();
                    // The server is only contacted when the device token differs from the stored
                    // one.
                    if (tok != null && !tok.equals(token)) {
                        //update the new token
                        MessageReceiver.sendRegistrationToServer(MainActivity.this, sharedPref, tok);
                    }
                });
    }

    private void setTypeFacesOfTextviews() {
        TextView titleText = findViewById(R.id.appname);
        // Font files are loaded from the app's assets folder, so these names must match the files
        // shipped there.
        Typeface tf = Typeface.createFromAsset(getAssets(), "FuturaLT-Bold.ttf");
        titleText.setTypeface(tf);
        TextView claimText = findViewById(R.id.claimButton);
        tf = Typeface.createFromAsset(getAssets(), "Arvo-Bold.ttf");
        claimText.setTypeface(tf);
        TextView friendText = findViewById(R.id.FriendsBUTTON);
        friendText.setTypeface(tf);
        TextView claimHistoryText = findViewById(R.id.claimHistoryButton);
        claimHistoryText.setTypeface(tf);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;
        if (requestCode == PICK_IMAGE_ID) {

            // Only a non-null bitmap that was saved to disk leads to the preview screen; a
            // cancelled pick leaves the user here.
            bitmap = ImagePicker.getImageFromResult(this, resultCode, data);
            if (bitmap != null) {
                System.out.println(bitmap.getConfig().toString());
                // A copy with isMutable false gives the saved bitmap a new, read-only instance in
                // the same pixel format.
                bitmap = bitmap.copy(bitmap.getConfig(), false);
                if (saveImage(bitmap)) {
                    Intent i = new Intent(this, PreviewScreenActivity.class);
                    // The preview screen receives the file name and folder that saveImage just
                    // recorded.
                    i.putExtra(getString(R.string.FILENAME), getFname());
                    i.putExtra(getString(R.string.FILEFOLDER), getFileLocation());
                    startActivity(i);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setFname(String fname) {
        this.fname = fname;
    }

    private String getFname() {
        return fname;
    }
    private String fname;

    private void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
    }

    private String getFileLocation() {
        return fileLocation;
    }
    private String fileLocation;

    /**
     * Tapping spins the logo once and fades the background and button texts from currentThemeColor
     * to a random hue; a long press spins it three times and fades back to green.
     */
    private void setOnClickListenersForLogo(final ImageButton ImageButton) {

        final ConstraintLayout constraintLayout = findViewById(R.id.MainActivityLayout);
        final Button claimButton = findViewById(R.id.claimButton);
        final Button FriendsButton = findViewById(R.id.FriendsBUTTON);
        final Button claimHistoryButto = findViewById(R.id.claimHistoryButton);

        ImageButton.setOnClickListener(view -> {

            RotateAnimation rotate = new RotateAnimation(
                    0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            rotate.setFillAfter(true);
            rotate.setDuration(1000);
            ImageButton.startAnimation(rotate);

            // The hue is picked uniformly from 0 up to 360 at full saturation and brightness; for
            // example r = 120 gives pure green.
            float r = (float) Math.random() * 360;
            int color = Color.HSVToColor(new float[]{r, 1, 1});
            ObjectAnimator.ofObject(constraintLayout, "backgroundColor", new ArgbEvaluator(), currentThemeColor, color)
                    .setDuration(1000)
                    .start();
            ObjectAnimator.ofObject(claimButton, "textColor", new ArgbEvaluator(), currentThemeColor, color)
                    .setDuration(1000)
                    .start();
            ObjectAnimator.ofObject(FriendsButton, "textColor", new ArgbEvaluator(), currentThemeColor, color)
                    .setDuration(1000)
                    .start();
            ObjectAnimator.ofObject(claimHistoryButto, "textColor", new ArgbEvaluator(), currentThemeColor, color)
                    .setDuration(1000)
                    .start();
            // The status bar and currentThemeColor only change after the 1000 ms fade ends, so a
            // second tap within that second starts again from the earlier colour.
            new Handler()
                    .postDelayed(() -> {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(color);
                        currentThemeColor = color;
                    }, 1000);
        });

        ImageButton.setOnLongClickListener(v -> {
            RotateAnimation rotate = new RotateAnimation(
                    0, 1080,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            rotate.setFillAfter(true);
            rotate.setDuration(1000);
            ImageButton.startAnimation(rotate);

            int newColor = getResources().getColor(R.color.green);

            ObjectAnimator.ofObject(constraintLayout, "backgroundColor", new ArgbEvaluator(), currentThemeColor, newColor)
                    .setDuration(1000)
                    .start();
            ObjectAnimator.ofObject(claimButton, "textColor", new ArgbEvaluator(), currentThemeColor, newColor)
                    .setDuration(1000)
                    .start();
            ObjectAnimator.ofObject(FriendsButton, "textColor", new ArgbEvaluator(), currentThemeColor, newColor)
                    .setDuration(1000)
                    .start();
            ObjectAnimator.ofObject(claimHistoryButto, "textColor", new ArgbEvaluator(), currentThemeColor, newColor)
                    .setDuration(1000)
                    .start();
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(newColor);
            // A long press updates currentThemeColor at once, unlike the tap path.
            currentThemeColor = newColor;
            return true;
        });

    }

    private boolean saveImage(Bitmap mBitmap) {
        if (mBitmap != null) {
            System.out.println("SAVE IMAGE");
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Every picked image goes to the same saved_images folder under the app's private
            // files directory.
            setFileLocation(getFilesDir().toString() + "/saved_images");
            File myDir = new File(getFileLocation());
            myDir.mkdirs();
            // remove all images before saving the new image
            File[] files = myDir.listFiles();
            for (File file : files) {
                file.delete();
            }
            // The current time in milliseconds makes each file name distinct, e.g.
            // TempImage1700000000000.jpg.
            setFname("TempImage" + System.currentTimeMillis() + ".jpg");
            File file = new File(myDir, getFname());
            // notify the media scanner about the new file
            Uri uri = Uri.fromFile(file);
            mediaScanIntent.setData(uri);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 80 trades some detail for a smaller file.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                // Sent once the file holds the picture.
                sendBroadcast(mediaScanIntent);
                // True only after the bitmap has been written and flushed; any exception is logged
                // and yields false.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    public void onUpdateNeeded(final String updateUrl) {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(getString(R.string.new_version_available_title))
                .setMessage(getString(R.string.new_version_available_message))
                .setPositiveButton(getString(R.string.update_button_text),
                        (dialog1, which) -> redirectStore(updateUrl)).setNegativeButton(getString(R.string.no_thanks_button_text),
                        (dialog12, which) -> finish()).create();
        dialog.show();
    }

    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // NEW_TASK lets the store or browser open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void checkShowWarningOrBlocked(){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // The warning and block flags are checked separately, so both dialogs can appear in one
        // call.
        boolean showWarning = sharedPref.getBoolean(BlockAndWarnUtil.SHOW_WARNING, false);
        if(showWarning){
            BlockAndWarnUtil.showContentWarningMessage(this);
        }
        boolean showBlocked = sharedPref.getBoolean(BlockAndWarnUtil.SHOW_BLOCKED, false);
        if(showBlocked){
            BlockAndWarnUtil.showContentBlockMessage(this);
        }
    }

    /**
     * Handles the two actions registered in onResume by showing the matching dialog on this
     * activity.
     */
    private class ClaimUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CLAIM_CONTENT_WARNING")) {
                BlockAndWarnUtil.showContentWarningMessage(MainActivity.this);
            }
            if (intent.getAction().equals("CLAIM_CONTENT_BLOCK")) {
                BlockAndWarnUtil.showContentBlockMessage(MainActivity.this);
            }
        }
    }
}
