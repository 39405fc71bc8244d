/*
 * Shows and edits the user's settings. Each stored choice lives in the shared preference file
 * `sharedPrefs`, and the time-off period lives in a separate `alarm` file.
 * `updateAllSettingsFields` copies the stored values into the checkboxes, labels and cards in
 * `onCreate` and again in each `onResume`, and the click handlers write changes back at once.
 * `onCreate` also asks the server for the user's profile and, when it answers without error,
 * updates the name and picture on screen and in storage. Turning availability off goes through
 * `showDnDDialog` and `unavailableSet`, which start `AvailabilityService`; turning it back on
 * clears the `alarm` file and cancels that broadcast. The static `signOut` wipes the preference
 * files and opens the login screen.
 */
package jaldato.org.wallclaimerV2.Activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import jaldato.org.wallclaimerV2.Activities.Account.AccountUtil;
import jaldato.org.wallclaimerV2.Activities.Account.LogInSignUpActivity;
import jaldato.org.wallclaimerV2.Activities.Account.pickFullnameActivity;
import jaldato.org.wallclaimerV2.Broadcastreceivers.AvailableAgain;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.AsyncHandler;
import jaldato.org.wallclaimerV2.ServerConnection.AsyncTaskResult;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.Services.setAsWallpaperService;
import jaldato.org.wallclaimerV2.domain.rest.UserResponse;
import jaldato.org.wallclaimerV2.util.AvailabilityService;
import jaldato.org.wallclaimerV2.util.ClaimFetchUtil;
import jaldato.org.wallclaimerV2.util.ProfilePictures.ProfilePictureUtil;
import jaldato.org.wallclaimerV2.util.TypeFaceUtil;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Request code passed with the storage permission request and matched again in
     * `onRequestPermissionsResult`.
     */
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_SAVE_EXTERNAL_WALLPAPER = 16;
    CheckBox checkBoxSaveIncomingWallpapers, checkboxUseOldImagePicker;
    TextView userNameTextField, fullNameTextView;
    CheckBox isAvailableCheckbox, lockScreenCheckBox;
    /**
     * This class never assigns this field, so `availabilityFunction` only cancels a pending alarm
     * when it was set somewhere else first.
     */
    public static AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    ImageView imageViewProfilePicture;
    /**
     * Static so that the static `signOut` can reach it; each `onCreate` replaces it with a newly
     * built and connected client.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Id of the profile picture, where an empty string means the built-in placeholder drawable is
     * shown.
     */
    String profilePicture = "";
    SharedPreferences sharedPref;
    Button buttonDeleteAccount;
    MaterialCardView cardSwipeable, cardCropped;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        checkBoxSaveIncomingWallpapers = (CheckBox) findViewById(R.id.saveIncomingWallpapersCheckbox);
        checkboxUseOldImagePicker = (CheckBox) findViewById(R.id.useOldImagePickerCheckBox);
        userNameTextField = (TextView) findViewById(R.id.userIDTextVIEW);
        fullNameTextView = (TextView) findViewById(R.id.fullnameTextview);
        isAvailableCheckbox = (CheckBox) findViewById(R.id.availability_checkbox);
        lockScreenCheckBox = (CheckBox) findViewById(R.id.lockScreenChange_checkbox);
        imageViewProfilePicture = (ImageView) findViewById(R.id.ImageViewProfilePicture);
        cardSwipeable = findViewById(R.id.cardViewSwipable);
        cardCropped = findViewById(R.id.cardViewCropped);
        buttonDeleteAccount = findViewById(R.id.buttonDeleteAccount);

        // Opened once here and reused by the update helpers; `signOut` clears this same file.
        sharedPref = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        setButtonsDrawables();

        setTypeFaces();

        // Fills the screen from stored values first, so something is shown before the server reply
        // below arrives.
        updateAllSettingsFields();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleApiClient.connect();
        super.onStart();
        // If the reply carries an error, nothing here changes and the screen keeps the stored
        // values.
        WallClaimerApi.getMe(result -> {
            if(result.getError() == null){
                UserResponse user = result.getResult();
                updateUsername(user.getUsername());
                // A null full name is stored and shown as an empty string, so later reads never
                // return null from this path.
                if(user.getFullname() == null){
                    updateFullname("");
                    AccountUtil.setFullname(getApplicationContext(), "");
                }else{
                    updateFullname(user.getFullname());
                    AccountUtil.setFullname(getApplicationContext(), user.getFullname());
                }

                // Null and empty picture ids both become "", which `updateProfilePicture` turns
                // into the placeholder drawable.
                if(user.getProfilePicture() != null && !user.getProfilePicture().equals("")){
                    profilePicture = user.getProfilePicture();
                }else{
                    profilePicture = "";
                }

                // Stores the picture id before showing it, so the stored value and the image
                // agree.
                sharedPref.edit().putString(getString(R.string.profilePicture), profilePicture).apply();
                updateProfilePicture(profilePicture);
            }
        }).execute();

    }

    @Override
    public void onResume() { //App wordt zichtbaar voor de user
        // Runs on every return to this screen, so values changed by the screens this one opens
        // (name, picture) show up without restarting it.
        updateAllSettingsFields();
        super.onResume();
    }

    private void updateAllSettingsFields(){
        String ownUsername = AccountUtil.getUsername(this);
        String fullname = AccountUtil.getFullname(this);
        // Defaults when a key is missing: saving off, available on, lock screen change on, old
        // picker off, cropped mode off.
        boolean saveWallpapers = sharedPref.getBoolean("saveWallpaper", false);
        boolean available = sharedPref.getBoolean("available", true);
        boolean lockScreenChange = sharedPref.getBoolean(getString(R.string.changeLockscreen), true);
        boolean useOldImagePicker = sharedPref.getBoolean(getString(R.string.useOldImagePicker), false);
        boolean croppedWallpaperMode = sharedPref.getBoolean("croppedWallpaperMode", false);
        profilePicture = sharedPref.getString("profilePicture", "");

        updateUsername(ownUsername);
        updateFullname(fullname);
        updateSaveWallpaper(saveWallpapers);
        updateAvailability(available);
        updateLockScreenCheck(lockScreenChange);
        updateProfilePicture(profilePicture);
        // Besides setting the cards, this writes the cropped mode value back to preferences, so a
        // missing key is stored as false after the first visit.
        updateWallpaperMode(croppedWallpaperMode);
        updateUseOldImagePickerCheckbox(useOldImagePicker);
        // Button visibility follows the remote config flag each time the fields refresh, so a
        // changed flag takes effect on the next resume.
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if(mFirebaseRemoteConfig.getBoolean("show_delete_account_button")){
            buttonDeleteAccount.setVisibility(View.VISIBLE);
        }else{
            buttonDeleteAccount.setVisibility(View.GONE);
        }

    }

    private void setTypeFaces() {
        // The font is loaded from the app's assets; the sign-out, new name and delete account
        // labels use it.
        Typeface customFont = Typeface.createFromAsset(getAssets(), "Arvo-Bold.ttf");
        ((TextView) findViewById(R.id.signOut)).setTypeface(customFont);

        ((TextView)findViewById(R.id.newFullName)).setTypeface(customFont);
        ((TextView)findViewById(R.id.buttonDeleteAccount)).setTypeface(customFont);

        TypeFaceUtil.initialize_title(this, R.id.settingsTitle);
    }

    private void updateUsername(String username){
        userNameTextField.setText(username);
    }

    private void updateFullname(String fullname){
        fullNameTextView.setText(fullname);
    }


    //-----------------------------------------------------ONCLICK HANDLERS---------------------------------------------------------


    public void editDefaultWallpaper(View v){
        Intent editDefaultWallpaperIntent = new Intent(this, pickDefaultWallpaperActivity.class);
        startActivity(editDefaultWallpaperIntent);
    }

    public void setDefaultWallpaper(View v){
        Intent intent = new Intent(this, setAsWallpaperService.class);
        startService(intent);
    }


    private void setButtonsDrawables() {
        // The undo icon becomes the whole background of the set-default button, while the green
        // edit icon below is shown as a left-side drawable on two buttons.
        IconicsDrawable setDefaultImageDrawable = new IconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_undo).color(getResources().getColor(R.color.white)).sizeDp(20);
        ((Button)findViewById(R.id.setDefaultImage)).setBackground(setDefaultImageDrawable);

        Button pickDefaultImage = (Button) findViewById(R.id.pickDefaultImage);
        IconicsDrawable pickDefaultButton = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_edit).color(getResources().getColor(R.color.green)).sizeDp(20);
        pickDefaultImage.setCompoundDrawablesWithIntrinsicBounds(pickDefaultButton,null,null,null);
        ((Button) findViewById(R.id.newFullName)).setCompoundDrawablesWithIntrinsicBounds(pickDefaultButton, null, null, null);
    }


    private void updateAvailability(boolean isAvailable) {
        isAvailableCheckbox.setChecked(isAvailable);
    }

    private void updateUseOldImagePickerCheckbox(boolean useOldImagePicker){
        checkboxUseOldImagePicker.setChecked(useOldImagePicker);
    }

    private void updateLockScreenCheck(boolean lockScreenCheck) {
        lockScreenCheckBox.setChecked(lockScreenCheck);
    }

    private void updateProfilePicture(String profilePictureID){
        // The server reply can arrive after the screen has started closing, and then no image is
        // loaded.
        if(isDestroyed() || isFinishing()){
            return;
        }

        // Throws a NullPointerException if given null, which is why callers turn a missing id into
        // "" first.
        if(profilePictureID.equals("")){
            imageViewProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_picture));
        }else{
            ProfilePictureUtil.SetImage(this, profilePictureID, imageViewProfilePicture, ProfilePictureUtil.SIZE_LARGE);
        }
    }



    public void signOutButtonClicked(View view) {

        // Builds the five-item version of the dialog: four durations plus sign-out as the fifth
        // entry, index 4.
        String hour = getString(R.string.hour);
        String hours = getString(R.string.hours);
        showDnDDialog(new CharSequence[]{"1 "+hour, "2 "+hours, "8 "+hours,"14 "+hours, getString(R.string.sign_out)});
    }

    public void deleteAccountButtonClicked(View view){
        // The account is only deleted after the user confirms; the negative button just closes the
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(R.string.sure_delete_account)
                .setMessage(R.string.delete_account_explained)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WallClaimerApi.deleteAccount(new AsyncHandler<AsyncTaskResult<Void>>() {
                            @Override
                            public void processFinish(AsyncTaskResult<Void> output) throws JSONException {
                                // On failure the user stays signed in and sees a short toast; on
                                // success the user sees a long toast and is then signed out.
                                if(output.getError() != null) {
                                    Toast.makeText(SettingsActivity.this, getString(R.string.account_disable_failed), Toast.LENGTH_SHORT).show();

                                }else {
                                    Toast.makeText(SettingsActivity.this, getString(R.string.account_disabled), Toast.LENGTH_LONG).show();
                                    signOut(SettingsActivity.this);
                                }
                            }
                        }).execute();
                    }
                }).setNegativeButton(getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();

        dialog.show();
    }

    /**
     * Static so that code holding any `Context` can sign the user out. It clears the main
     * preferences, the `alarm` file and both friends files, then signs out of Firebase and Google
     * and opens the login screen.
     */
    public static void signOut(Context context) {
        try {
            SharedPreferences sPref = context.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sPref.edit();
            AccountUtil.setHasLoggedIn(context, false);
            editor.putBoolean("checked", false);
            editor.clear();
            editor.apply();
            sPref = context.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
            sPref.edit().clear().apply();

            sPref = context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
            sPref.edit().clear().apply();

            sPref = context.getSharedPreferences(context.getString(R.string.friendsStorage), Context.MODE_PRIVATE);
            sPref.edit().clear().apply();

            sPref = context.getSharedPreferences(context.getString(R.string.friendsIgnored), Context.MODE_PRIVATE);
            sPref.edit().clear().apply();

        } catch (NullPointerException e) {
            System.out.println("No sharedprefs yet...");
        }

        FirebaseAuth.getInstance().signOut();
        // Uses the client from the last `onCreate`; any exception from the Google sign-out is
        // ignored, so the login screen still opens.
        try {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        } catch (Exception e) {

        }

        if (context != null) {
            Intent intent = new Intent(context.getApplicationContext(), LogInSignUpActivity.class);
            // The flag is needed because the context may be the application context (as in
            // `showDnDDialog`'s sign-out item), which cannot start an activity without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void setOldImagePicker(View view) {
        SharedPreferences sPref = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // Flips the stored value instead of reading the checkbox, so the box and the stored value
        // stay matched even if they had drifted apart.
        boolean oldState = sPref.getBoolean(getString(R.string.useOldImagePicker), false);
        boolean newState = !oldState; //Invert

        sPref.edit().putBoolean(getString(R.string.useOldImagePicker), newState).apply();
        updateUseOldImagePickerCheckbox(newState);
    }


    //the name says it all, when selected this function is called
    public void saveWallpaperFunction(View view) {
        SharedPreferences sPref = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        // Unchecking is always accepted and stored at once; only checking needs the permission
        // path below.
        boolean isChecked = ((CheckBox) view).isChecked();
        if (!isChecked) {
            checkBoxSaveIncomingWallpapers.setChecked(false);
            editor.putBoolean("saveWallpaper", false).apply();
            return;
        }

        // On Android 10 and newer the option is turned on without asking for storage permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //From Android 10 on, no storage permission is requested
            editor.putBoolean("saveWallpaper", true).apply();
            checkBoxSaveIncomingWallpapers.setChecked(true);

        }else{
            //If write external storage permission is granted ->
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                editor.putBoolean("saveWallpaper", true).apply();
                checkBoxSaveIncomingWallpapers.setChecked(true);
            } else {
                // Permission is not granted

                checkBoxSaveIncomingWallpapers.setChecked(false);
                editor.putBoolean("saveWallpaper", false).apply();
                //Ask for permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_WRITE_EXTERNAL_SAVE_EXTERNAL_WALLPAPER);
            }
        }
    }

    private void updateSaveWallpaper(boolean savePhotos){
        // Only sets the checkbox; the stored value is never changed here.
        if (!savePhotos) {
            checkBoxSaveIncomingWallpapers.setChecked(false);
        }else {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                checkBoxSaveIncomingWallpapers.setChecked(true);
            }else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                checkBoxSaveIncomingWallpapers.setChecked(true);
            } else {
                // Below Android 10, a stored true whose permission was revoked is shown unchecked
                // and explained with a toast.
                checkBoxSaveIncomingWallpapers.setChecked(false);
                Toast.makeText(this, getString(R.string.storage_permission_rationale), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE_EXTERNAL_SAVE_EXTERNAL_WALLPAPER: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkBoxSaveIncomingWallpapers.setChecked(true);
                    saveWallpaperFunction(checkBoxSaveIncomingWallpapers);

                } else {
                    // On denial or cancel, the stored value stays false as set before the request.
                    Toast.makeText(this, getString(R.string.storage_permission_rationale), Toast.LENGTH_SHORT).show();
                }

                }
        }
    }


    public void availabilityFunction(View view) {
        SharedPreferences sPref = getSharedPreferences(getResources().getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        boolean isChecked = ((CheckBox) view).isChecked();
        // The checkbox state is stored before anything else, so an unchecked box has already saved
        // false while the duration dialog is open.
        editor.putBoolean("available", isChecked).apply();

        if (isChecked) {
            // Turning availability back on tells the server, asks for a new claim, clears the
            // stored period and cancels the pending end-of-period broadcast.
            ClaimFetchUtil.updateAvailabilityOnServer(true);

            ClaimFetchUtil.getClaim(this); //Get new image to claim
            clearAlarmTimeInSharedPrefs();
            if(alarmMgr != null) {
                // The same PendingIntent as AvailabilityService's alarm (same receiver, request code 0).
                alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AvailableAgain.class), PendingIntent.FLAG_IMMUTABLE);
                alarmMgr.cancel(alarmIntent);
            }
            Toast.makeText(this, R.string.unavailability_cancelled, Toast.LENGTH_SHORT).show();
        } else {
            String hour = getString(R.string.hour);
            String hours = getString(R.string.hours);
            // The four-item dialog has no sign-out entry, so its cancel listener treats the cancel
            // as undoing the unavailability.
            showDnDDialog(new CharSequence[]{"1 "+hour, "2 "+hours, "8 "+hours,"14 "+hours});
        }
    }


    public void lockScreenBoxFunction(View view) {
        SharedPreferences sPref = getSharedPreferences(getResources().getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        boolean isChecked = ((CheckBox) view).isChecked();
        // Only stores the choice; nothing else on this screen reads it.
        editor.putBoolean(getString(R.string.changeLockscreen), isChecked).apply();
    }


    public void newFullNameFunction(View view) {
        SharedPreferences sPref = getSharedPreferences(getResources().getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // Sets a flag in preferences before opening the name picker; `onResume` shows the new name
        // afterwards.
        sPref.edit().putBoolean("wantsNewFullname", true).apply();
        Intent intent = new Intent(this, pickFullnameActivity.class);
        startActivity(intent);
    }

    /**
     * Takes either four items (from the availability checkbox) or five (from the sign-out button);
     * the item count is the only thing that tells the two callers apart.
     */
    private void showDnDDialog(CharSequence[] items){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

            // Cancelling the availability dialog with back or an outside tap undoes the false
            // already stored by the checkbox handler, in the UI, on the server and in the
            // preferences. Picking an item does not fire this, and the sign-out dialog (five
            // items) stored nothing to undo.
            builder.setOnCancelListener(dialog -> {
                if (items.length == 5) {
                    return;
                }
                updateAvailability(true);
                ClaimFetchUtil.updateAvailabilityOnServer(true);
                getSharedPreferences(getResources().getString(R.string.sharedPrefs), Context.MODE_PRIVATE).edit()
                        .putBoolean("available", true).apply();
            });
            builder.setTitle(R.string.unavailable_for)
                    .setItems(items, (dialog, which) -> {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                unavailableSet(1);
                                break;
                            case 1:
                                unavailableSet(2);
                                break;
                            case 2:
                                unavailableSet(8);
                                break;
                            case 3:
                                unavailableSet(14);
                                break;
                            case 4:
                                signOut(getApplicationContext());
                                break;
                            default:
                                break;
                        }
                    });
            builder.create();
            builder.show();

    }



    /**
     * Marks the user unavailable on the server and here, and stores the start time and length of
     * the period.
     */
    private void unavailableSet(int hours) {
        ClaimFetchUtil.updateAvailabilityOnServer(false);
        // Also reached from the sign-out dialog, where the checkbox stored nothing yet.
        updateAvailability(false);
        sharedPref.edit().putBoolean("available", false).apply();

        // One timestamp is used for both the stored start and the displayed end, so the two agree.
        long current_time = System.currentTimeMillis();

        saveAlarmTimeInSharedPrefs(hours, current_time);
        // Sets the alarm for the end of the period from the values just stored.
        startService(new Intent(this, AvailabilityService.class));

        // For 8 hours the offset is 1000*60*60*8 = 28,800,000 ms; the largest option, 14, gives
        // 50,400,000, which still fits in the int product before it is added to the long.
        Date until = new Date(current_time + (1000*60*60*hours));

        // Only the clock time is formatted, in the device locale, so a 14-hour period that ends
        // after midnight shows no date.
        String time = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(until);

        Toast.makeText(this, getString(R.string.unavailable_until) + time, Toast.LENGTH_SHORT).show();

    }

    /**
     * Writes the period length in hours and its start in epoch milliseconds to the `alarm` file,
     * replacing any earlier period.
     */
    private void saveAlarmTimeInSharedPrefs(int hoursUntil, long timeInMillis) {
        SharedPreferences sharedPreferences = getSharedPreferences("alarm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("hoursUnavailable", hoursUntil);
        editor.putLong("timeInMillis", timeInMillis);

        editor.apply();
    }
    private void clearAlarmTimeInSharedPrefs(){
        // Removes every key in the `alarm` file, not just the two written above.
        SharedPreferences sharedPreferences = getSharedPreferences("alarm", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();

    }

    /**
     * Returns true only when all four keys are present in the given preferences.
     */
    private boolean containsAllSharedPrefs(SharedPreferences sharedPref) {
        if (sharedPref.contains("hoursFrom") && sharedPref.contains("minutesFrom") && sharedPref.contains("hoursUntil") && sharedPref.contains("minutesUntil")) {
            return true;
        }
        return false;
    }

    public void ProfilePictureClicked(View view) {
        // The picture chosen there is shown when `onResume` reloads the stored id.
        Intent profilePictureIntent = new Intent(this, ProfilePictureActivty.class);
        startActivity(profilePictureIntent);
    }


    /**
     * Keeps the two cards mutually exclusive (exactly one checked) and stores the mode in the same
     * step.
     */
    private void enableCroppedWallpaperMode(boolean enable){
        cardSwipeable.setChecked(!enable);
        cardCropped.setChecked(enable);

        sharedPref.edit().putBoolean("croppedWallpaperMode", enable).apply();
    }

    public void swipeableClicked(View view) {
        enableCroppedWallpaperMode(false);
    }

    public void croppedClicked(View view) {
        enableCroppedWallpaperMode(true);
    }


    private void updateWallpaperMode(boolean croppedWallpaperEnabled){
        // Used on refresh, so showing the stored mode also writes it back.
        enableCroppedWallpaperMode(croppedWallpaperEnabled);
    }


}
