/*
 * Lets the user choose, crop, upload or delete a profile picture. If no picture URL is stored,
 * onCreate opens the picker at once. Camera permission is asked first, and the picker result goes
 * to a square UCrop screen with a circular overlay. The crop result is cut down to a thumbnail,
 * written to the app's profile_picture folder and sent to the server as Base64, and the URL the
 * server returns is saved in shared preferences. The canGoBack flag, the progress bar and the skip
 * button are toggled together to block leaving while the upload runs, and atLogin decides where
 * the screen goes afterwards.
 */
package jaldato.org.wallclaimerV2.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.ServerConnection.ErrorType;
import jaldato.org.wallclaimerV2.ServerConnection.ServerError;
import jaldato.org.wallclaimerV2.ServerConnection.WallClaimerApi;
import jaldato.org.wallclaimerV2.domain.rest.ProfilePictureRequest;
import jaldato.org.wallclaimerV2.util.Error.BlockAndWarnUtil;
import jaldato.org.wallclaimerV2.util.ImagePicker;
import jaldato.org.wallclaimerV2.util.ProfilePictures.ProfilePictureUtil;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.io.ByteStreams;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfilePictureActivty extends AppCompatActivity {
    Button buttonSkip;
    Button buttonDelete;
    ProgressBar progressBar;
    TextView textViewSelectProfilePicture;
    /**
     * Request code for the picker intent; onActivityResult uses it to tell a picker result from
     * UCrop.REQUEST_CROP.
     */
    private static final int PICK_IMAGE_ID = 789;
    /**
     * Set to false from the start of crop processing until the upload ends or fails; onBackPressed
     * ignores presses while it is false.
     */
    boolean canGoBack = true;
    /**
     * Intent extra key; when the extra is true the screen runs in login mode, with the skip button
     * showing and MainActivity opened after a successful upload.
     */
    public static String ATLOGIN_FLAG="atLogin";
    SharedPreferences sharedPref;
    private PhotoView photoView;
    private Context context;


    /**
     * Set by every getPhotoFileName call, so getPhotoToBase64 reads the file named by the most
     * recent call together with fileLocation.
     */
    private String filename;
    private String fileLocation;

    boolean atLogin = false;

    /**
     * Registered as a field so registration happens before the activity starts; a grant opens the
     * picker and a refusal only shows a toast.
     */
    private final ActivityResultLauncher<String> requestCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    launchImagePicker();
                } else {
                    // Permission denied, show a toast message
                    Toast.makeText(this,
                            getString(R.string.camera_permission_denied),
                            Toast.LENGTH_LONG).show();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



        context = getApplicationContext();



        buttonSkip = findViewById(R.id.buttonSkip);
        buttonDelete = findViewById(R.id.buttonDelete);
        textViewSelectProfilePicture = findViewById(R.id.textViewSelectProfilePicture);

        if(getIntent().getBooleanExtra(ATLOGIN_FLAG,false)) {
            atLogin = true;
            buttonSkip.setVisibility(View.VISIBLE);
            textViewSelectProfilePicture.setVisibility(View.VISIBLE);
            buttonSkip.setOnClickListener(v -> {
                Intent intent = new Intent(ProfilePictureActivty.this, MainActivity.class);
                startActivity(intent);
            });
        }
        photoView = findViewById(R.id.photoView_ProfilePicture);
        progressBar= findViewById(R.id.ProgressBarProfilePicture);

        sharedPref = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // Records that the user has been asked for a profile picture once, whether or not one gets
        // set.
        sharedPref.edit().putBoolean(getString(R.string.AskedProfilePictureOnce),true).apply();

        String url = sharedPref.getString(getString(R.string.profilePicture),"");
        // An empty stored URL means no picture, so the placeholder is shown and the picker opens
        // straight away; otherwise the stored picture loads and deleting it is offered.
        if(url.equals("")){
            photoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_picture));


            openChooseImageIntent();
        }else{
            ProfilePictureUtil.SetImage(ProfilePictureActivty.this, url,photoView, ProfilePictureUtil.SIZE_FULL);
            buttonDelete.setVisibility(View.VISIBLE);
            buttonDelete.setOnClickListener(v -> {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(ProfilePictureActivty.this, R.style.MyDialogTheme);
                builder.setTitle(getString(R.string.delete_profile_picture));

                builder.setPositiveButton(getString(R.string.Delete), (dialog, which) -> {
                    //Delete clicked
                    progressBar.setVisibility(View.VISIBLE);
                    buttonDelete.setVisibility(View.GONE);
                    // Runs asynchronously. On error the delete button comes back so the user can
                    // retry; on success the stored URL is cleared, so the next start of this
                    // screen goes down the empty-URL branch.
                    WallClaimerApi.deleteProfilePicture( result -> {
                        if(result.getError() != null){
                            Toast.makeText(ProfilePictureActivty.this, getString(R.string.failed_delete_profile_picture), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                            buttonDelete.setVisibility(View.VISIBLE);

                        }else{
                            sharedPref.edit().putString("profilePicture","").apply();
                            progressBar.setVisibility(View.GONE);
                            photoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_picture));
                        }
                    }).execute();

                });



                builder.setNegativeButton(getString(R.string.cancel_button_text), null);
                builder.show();
            });

        }

        FloatingActionButton floatingActionButton = findViewById(R.id.fab_editProfilePicture);

        IconicsDrawable uploadIcon =
                new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_edit)
                        .color(context.getResources().getColor(R.color.colorPrimary))
                        .sizeDp(24);
        floatingActionButton.setImageDrawable(uploadIcon);

    }

    public void selectProfilePicture(View v) {
        openChooseImageIntent();
    }

    /**
     * The picker intent is only built once the CAMERA permission is held; without it, the launcher
     * callback opens the picker after a grant.
     */
    private void openChooseImageIntent() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            launchImagePicker();
        }

    }

    private void launchImagePicker() {
        Intent chooseIntent = ImagePicker.getPickImageIntent(ProfilePictureActivty.this, getString(R.string.select_a_profile_picture));
        startActivityForResult(chooseIntent, PICK_IMAGE_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First stage: the picked image is handed to UCrop, whose result comes back here as
        // UCrop.REQUEST_CROP.
        if (requestCode == PICK_IMAGE_ID && resultCode == Activity.RESULT_OK) {
            progressBar.setVisibility(View.GONE);
            canGoBack = true;
            Uri originatingUri = ImagePicker.getSelectedImageUri(context, data);
            // getPhotoFileName puts a millisecond timestamp in the name, so each crop target
            // differs, for example ProfilePicture1700000000000.jpg.
            Uri destinationUri = Uri.fromFile(getPhotoFileName());
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.green));
            options.setStatusBarColor(getResources().getColor(R.color.green2));
            options.setToolbarWidgetColor(Color.WHITE);
            options.setRootViewBackgroundColor(getResources().getColor(R.color.green));
            options.setActiveWidgetColor(getResources().getColor(R.color.green));
            options.setActiveControlsWidgetColor(getResources().getColor(R.color.green2));
            options.setCircleDimmedLayer(true);
            options.setShowCropGrid(false);
            // Makes 1:1 the only offered aspect ratio, so the crop is always square to fit the
            // circular overlay.
            options.setAspectRatioOptions(0, new AspectRatio("1:1",1,1));
            UCrop.of(originatingUri, destinationUri)
                    .withOptions(options)
                    .start(ProfilePictureActivty.this);

        }else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            try {
                progressBar.setVisibility(View.VISIBLE);
                // From here the upload is in progress: back is blocked and skip is hidden until a
                // failure path or the success handler changes them back.
                canGoBack = false;
                buttonSkip.setVisibility(View.GONE);
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                if(bitmap == null){
                    progressBar.setVisibility(View.GONE);
                    buttonSkip.setVisibility(View.VISIBLE);
                    canGoBack = true;
                    return;
                }else{
                    // Centre-crops and scales to 500 by 500; a 1200 by 1200 crop becomes 500 by
                    // 500 before it is saved and uploaded.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 500,500);
                    photoView.setImageBitmap(bitmap);
                    // The upload reads the file saved by this call, so it only starts after the
                    // save.
                    if(saveProfilePictureLocally(bitmap)){
                        uploadProfilePicture();
                    }
                }
            }catch (IOException e) {
                e.printStackTrace();
                // As when the upload fails, the user can pick again or leave.
                progressBar.setVisibility(View.GONE);
                canGoBack = true;
                if(atLogin) {
                    buttonSkip.setVisibility(View.VISIBLE);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empties the profile_picture folder and then writes the bitmap as JPEG at quality 80 under a
     * fresh timestamped name; returns false only for a null bitmap.
     */
    private boolean saveProfilePictureLocally(Bitmap finalBitmap){
        if(finalBitmap != null) {


            // This also removes the UCrop output file in the same folder, whose pixels are already
            // held in memory as the bitmap.
            File[] files = getPhotoFileLocation().listFiles();
            for (File file : files)
                file.delete();

            // A second getPhotoFileName call, so filename now names this file rather than the crop
            // target.
            File file = getPhotoFileName();
            try {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * Has a side effect: it also sets filename and, through getPhotoFileLocation, fileLocation,
     * which later calls depend on.
     */
    private File getPhotoFileName() {
        File myDir = getPhotoFileLocation();
        filename = "ProfilePicture" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return new File (myDir, filename);
    }

    /**
     * Creates the folder if it is missing and stores its path in fileLocation.
     */
    private File getPhotoFileLocation(){
        fileLocation = getFilesDir().toString() + "/profile_picture";
        File fileLoc = new File(fileLocation);
        fileLoc.mkdirs();
        return fileLoc;
    }

    /**
     * Returns false only when the local file cannot be read; the server's answer comes later in
     * the callback, so true means only that the request was started.
     */
    private boolean uploadProfilePicture(){
        String b64 = null;
        try {
            b64 = getPhotoToBase64();
        } catch (NullPointerException | IOException e) {
            progressBar.setVisibility(View.GONE);
            canGoBack = true;
            if(atLogin) {
                buttonSkip.setVisibility(View.VISIBLE);
            }
            return false;
        }
        ProfilePictureRequest request = new ProfilePictureRequest();
        request.setContent(b64);

        // On error the UI is unlocked; a content warning or content block from the server shows
        // its own message instead of the generic failure toast.
        WallClaimerApi.setProfilePicture(request,  result -> {
            if(result.getError() != null){
                progressBar.setVisibility(View.GONE);
                canGoBack = true;
                if(atLogin) {
                    buttonSkip.setVisibility(View.VISIBLE);
                }
                if(result.getError() instanceof ServerError){
                    if(((ServerError)result.getError()).getErrorType() == ErrorType.CONTENT_WARNING){
                        BlockAndWarnUtil.showContentWarningMessage(ProfilePictureActivty.this);
                        return;
                    }else if(((ServerError)result.getError()).getErrorType() == ErrorType.CONTENT_BLOCKED){
                        BlockAndWarnUtil.showContentBlockMessage(ProfilePictureActivty.this);
                        return;
                    }
                }
                //If til now no return was called, just show failed message
                Toast.makeText(ProfilePictureActivty.this, getString(R.string.failed_upload_profile_picture), Toast.LENGTH_LONG).show();

            }else{
                // The server-returned URL becomes the stored profilePicture value that onCreate
                // reads.
                sharedPref.edit().putString("profilePicture",result.getResult().getProfilePicture()).apply();
                sharedPref.edit().apply();
                // In login mode success moves on to MainActivity with the progress bar still
                // showing; otherwise the screen is unlocked and stays open.
                if(atLogin){
                    Intent intent = new Intent(ProfilePictureActivty.this, MainActivity.class);
                    startActivity(intent);
                }else{
                    progressBar.setVisibility(View.GONE);
                    canGoBack = true;
                    if(atLogin) {
                        buttonSkip.setVisibility(View.VISIBLE);
                    }
                }
            }
        }).execute();
        return true;
    }
    /**
     * Reads the whole file named by fileLocation and filename into memory and returns it as Base64
     * text.
     */
    private String getPhotoToBase64() throws IOException {
        File file = new File(fileLocation, filename);
        byte[] fileContent;
        try (FileInputStream in = new FileInputStream(file)) {
            fileContent = ByteStreams.toByteArray(in);
        }
        // URL_SAFE uses '-' and '_' in place of '+' and '/'; no NO_WRAP flag is passed, so the
        // text is split into lines.
        String encodedString = Base64.encodeToString(fileContent,Base64.URL_SAFE);

        return encodedString;
    }

    @Override
    public void onBackPressed() {
        // While an upload runs the press is ignored; in login mode back opens MainActivity rather
        // than returning to the previous screen.
        if(canGoBack){
            if(atLogin){
                Intent intent = new Intent(ProfilePictureActivty.this, MainActivity.class);
                startActivity(intent);
            }else{
                super.onBackPressed();
            }
        }
    }
}
