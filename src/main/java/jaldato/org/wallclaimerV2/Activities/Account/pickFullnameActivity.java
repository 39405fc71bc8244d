/*
 * Lets the user set a full name, either during first-time onboarding or later as a name change;
 * the "wantsNewFullname" shared preference chooses the mode. onCreate wires live checking while
 * typing, saving by button or keyboard action, and, in onboarding mode, a skip button plus a
 * background profile lookup that fills hasProfilePicture. attemptSaveName checks the name locally
 * and only then calls SaveName, which sends it to the server, stores the returned name and picks
 * the next screen. Skip, back and a successful save route alike: to Settings when changing the
 * name, otherwise to the main screen or the profile-picture screen, depending on whether a picture
 * exists.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import jaldato.org.wallclaimerV2.Activities.MainActivity;
import jaldato.org.wallclaimerV2.Activities.ProfilePictureActivty;
import jaldato.org.wallclaimerV2.Activities.SettingsActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.Services.setAsWallpaperService;
import jaldato.org.wallclaimerV2.domain.rest.UpdateFullnameResponse;
import jaldato.org.wallclaimerV2.domain.rest.UserResponse;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.DialogUtil;
import jaldato.org.wallclaimerV2.util.Objects.Claim;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class pickFullnameActivity extends AppCompatActivity {
    private static final String TAG = "pickFullNameActivity";
    /**
     * Extra key read in onCreate; pickUsernameActivity sets it to true when it opens this screen
     * after registration.
     */
    public static String ONBOARDING_FLAG = "onboarding";

    private TextInputEditText fullNameEditText;
    private TextInputLayout fullNameTextInputLayout;
    /**
     * Read once in onCreate and checked again in SaveName and onBackPressed, so all three agree on
     * change-name versus onboarding mode.
     */
    boolean wantsNewFullname;
    /**
     * Stays false until the getMe reply arrives, so a skip or back press before then leads to the
     * profile-picture screen even if a picture exists.
     */
    private boolean hasProfilePicture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_fullname);

        Button mSaveButton = findViewById(R.id.ButtonSave);
        mSaveButton.setTypeface(Typeface.createFromAsset(getAssets(), "Arvo-Bold.ttf"));

        wantsNewFullname = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE).getBoolean("wantsNewFullname", false);

        String fullname = AccountUtil.getFullname(this);

        fullNameEditText = findViewById(R.id.fullname);
        fullNameTextInputLayout = findViewById(R.id.fullNameTextInputLayout);

        Button skipButton = findViewById(R.id.ButtonSkip);
        // skipping is only offered during the first setup, not when changing the fullname
        if (wantsNewFullname) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(v -> {
                if (hasProfilePicture) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    Intent profIntent = new Intent(this, ProfilePictureActivty.class);
                    profIntent.putExtra(ProfilePictureActivty.ATLOGIN_FLAG, true);
                    startActivity(profIntent);
                }
            });
            // Only requested in onboarding mode; a failed request leaves hasProfilePicture false
            // without any message.
            WallClaimerApi.getMe(asyncTaskResult -> {
                if (asyncTaskResult.getError() == null) {
                    UserResponse user = asyncTaskResult.getResult();
                    // An empty string counts as no picture, the same rule SaveName applies to the
                    // update response.
                    if (user.getProfilePicture() != null && !user.getProfilePicture().equals("")) {
                        hasProfilePicture = true;
                    }
                }
            }).execute();
        }

        // Shows errors after a 500 ms pause in typing and only while a Firebase user is signed in;
        // saving checks again anyway in attemptSaveName.
        Validate.checkFullNameValidDuringTyping(fullNameEditText, fullNameTextInputLayout, getApplicationContext());

        fullNameEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the action, so the keyboard's default handling of that
            // action does not also run.
            if (actionId == R.id.ButtonSave || actionId == EditorInfo.IME_NULL) {
                attemptSaveName();
                return true;
            }
            return false;
        });

        mSaveButton.setOnClickListener(view -> attemptSaveName());

        if (wantsNewFullname) {
            mSaveButton.setText(R.string.change_name_button_text);
            fullNameEditText.setText(fullname);
        }

        // The onboarding extra is only set right after username registration, so the wallpaper and
        // the extra claim are set up once per signup, not on a name change.
        if (getIntent().getBooleanExtra(ONBOARDING_FLAG, false)) {
            // set the onboarding image as wallpaper
            Uri uri = Uri.parse(setAsWallpaperService.ONBOARDING_IMAGE_URI);
            Intent mServiceIntent = new Intent(this, setAsWallpaperService.class);
            mServiceIntent.putExtra(setAsWallpaperService.IMAGE_URI, uri.toString());
            mServiceIntent.putExtra(setAsWallpaperService.SHOW_TOAST, false);
            startService(mServiceIntent);

            ClaimUtil.add_extra_claim_and_save(this, new Claim((long) -1));
        }
    }

    private void attemptSaveName() {
        fullNameTextInputLayout.setError(null);

        String fullnameString = fullNameEditText.getText().toString();
        // Same rule as the live check: under 32 characters, starting with a letter, so an empty
        // field shows the error and sends no request.
        if (!Validate.isValidFullName(fullnameString)) {
            fullNameTextInputLayout.setError(getString(R.string.not_a_valid_full_name));
        } else {

            SaveName(fullnameString);
        }
    }

    private void SaveName(final String fullname) {
        ProgressDialog progress = DialogUtil.createProgressDialog(this);
        progress.show();
        WallClaimerApi.updateFullname(fullname, asyncTaskResult -> {
            if (asyncTaskResult.getError() == null) {
                UpdateFullnameResponse result = asyncTaskResult.getResult();
                String newfullname = result.getFullname();
                // A reply without a name ends the attempt with no navigation and no message; the
                // user stays on this screen.
                if (newfullname == null) {
                    DialogUtil.dismissProgressDialog(progress);
                    return;
                }
                AccountUtil.setFullname(pickFullnameActivity.this, newfullname);
                SharedPreferences prefs = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                Intent intent;
                DialogUtil.dismissProgressDialog(progress);
                if (wantsNewFullname) {
                    // Clearing the flag makes the next visit to this screen start in onboarding
                    // mode unless the flag is set again.
                    editor.putBoolean("wantsNewFullname", false);
                    editor.apply();
                    intent = new Intent(this, SettingsActivity.class);
                    // CLEAR_TOP returns to the existing Settings screen instead of stacking a new
                    // one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    String profilePicture = result.getProfilePicture();
                    // A picture already stored on the server means the picture step is skipped and
                    // marked as asked once.
                    if (profilePicture != null && !profilePicture.equals("")) {
                        editor.putString(getString(R.string.profilePicture), profilePicture);
                        editor.putBoolean(getString(R.string.AskedProfilePictureOnce), true);
                        editor.apply();
                        intent = new Intent(this, MainActivity.class);
                    } else {
                        intent = new Intent(this, ProfilePictureActivty.class);
                        intent.putExtra(ProfilePictureActivty.ATLOGIN_FLAG, true);
                    }
                }
                startActivity(intent);
            }
            // Runs on every outcome; after a request error the dialog closes and no message is
            // shown.
            DialogUtil.dismissProgressDialog(progress);
        }).execute();
    }

    @Override
    public void onBackPressed() {
        final Intent intent;
        if (wantsNewFullname) {
            intent = new Intent(pickFullnameActivity.this, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (hasProfilePicture) {
            intent = new Intent(pickFullnameActivity.this, MainActivity.class);
        } else {
            intent = new Intent(pickFullnameActivity.this, ProfilePictureActivty.class);
            intent.putExtra(ProfilePictureActivty.ATLOGIN_FLAG, true);
        }
        startActivity(intent);
    }
}
