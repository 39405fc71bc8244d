package jaldato.org.wallclaimerV2.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import jaldato.org.wallclaimerV2.Activities.Account.Validate;
import jaldato.org.wallclaimerV2.Activities.FriendsSendScreen.FriendsActivity;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.Dialogs.AddInputDialog;
import jaldato.org.wallclaimerV2.util.Error.BlockAndWarnUtil;
import jaldato.org.wallclaimerV2.util.FeedbackToUserUtil;
import jaldato.org.wallclaimerV2.util.ImagePicker;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows one image and lets the user attach a claim message and crop the image before handing it to
 * FriendsActivity. The image comes either from the FILENAME and FILEFOLDER extras or, for
 * ACTION_SEND, from a shared stream that is first copied into internal storage.
 */
public class PreviewScreenActivity extends AppCompatActivity {
    private String claimMessage;
    private Context context;

    private ImageView previewImageView;

    private String fname;
    private String fileLocation;

    private FloatingActionButton fab_message;
    private FloatingActionButton fab_crop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_screen);
        // Portrait is fixed, so the activity is not recreated by rotation and the image is not
        // copied again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The application context is used for toasts and validation, so it stays valid after this
        // activity is finished.
        context = getApplicationContext();

        setTypeFaces();

        /**------Giving the File---------
         A intent is needed (which was used to start this activity) e.g. because it has the FILENAME and FILEFOLDER extras
         */

        Intent i = getIntent();
        String action = i.getAction();

        Bitmap image;

        //We want a empty String as default for claim message, just to be sure.
        claimMessage = "";

        //--------Get Filename and Filefolder from intent-------
        setFname(i.getStringExtra(getString(R.string.FILENAME)));
        // Both values can be null when the activity is started by ACTION_SEND; saveImage then
        // replaces them with the path of the saved copy.
        setFileLocation(i.getStringExtra(getString(R.string.FILEFOLDER)));
        //-------------------------------------------------------------

        Bundle b = i.getExtras();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser cUser = mAuth.getCurrentUser();

        // Just a nice linter warning not to compare strings with "==" (even if this is not the case here)
        if(Intent.ACTION_SEND.equals(action)){

            // finish() only schedules closing, so the rest of onCreate still runs.
            if(cUser==null){
                Toast.makeText(context, "DEV: user is null", Toast.LENGTH_SHORT).show();
                finish();
            }


            if (b.containsKey(Intent.EXTRA_STREAM))
            {

                //get image and rotate it if needed
                Uri imageUri = (Uri) i.getParcelableExtra(Intent.EXTRA_STREAM);
                // The image is first loaded resized and then turned by the rotation ImagePicker
                // reports, so the stored copy is already upright.
                Bitmap currImage = ImagePicker.getImageResized(context, imageUri);
                int rotation = ImagePicker.getRotationOldImagePicker(context, imageUri,false);
                image = ImagePicker.rotate(currImage, rotation);


                if (image == null)
                {
                    Toast.makeText(context, "DEV: mBitmap is null", Toast.LENGTH_SHORT).show();
                    // Nothing to preview or send, so the screen closes.
                    finish();
                    return;
                }
                // Saving changes fname and fileLocation, so everything after this point uses the
                // saved copy and not the shared stream.
                if (!saveImage(image.copy(image.getConfig(), false))) {
                    finish();
                    return;
                }
                if (imageUri == null)
                {
                    Toast.makeText(context, "DEV: Image is null", Toast.LENGTH_SHORT).show();
                }
            }
        }
        //-----------
        previewImageView= findViewById(R.id.photoDisplay);
        // This must run after saveImage so a shared image is shown from its saved path rather than
        // from the intent extras.
        setPhotoToImageView(fileLocation, fname);

        //--------------
        fab_message=findViewById(R.id.fab_sendClaimMessage);
        fab_crop=findViewById(R.id.fab_crop);

        // This also sets up fab_crop, so fab_crop has to be assigned before this call.
        setFloatingActionButton(fab_message);
    }

    private void setTypeFaces(){
        Typeface typeface = Typeface.createFromAsset(getAssets(),"Arvo-Bold.ttf");

        TextView textView = findViewById(R.id.sendButton);
        textView.setTypeface(typeface);
    }

    private void setFloatingActionButton(FloatingActionButton floatingActionButton)
    {
        //Set message Icon
        IconicsDrawable messageIcon =
                new IconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_comment_alt_text)
                        .color(getResources().getColor(R.color.colorPrimary))
                        .sizeDp(24);
        floatingActionButton.setImageDrawable(messageIcon);
        floatingActionButton.setOnClickListener(view -> showDialogToAddMessage());
        // Returning true consumes the long press, so the click listener does not also open the
        // edit dialog.
        floatingActionButton.setOnLongClickListener(v -> {
            showClaimMessage();
            return true;
        });


        // The path is fixed when the buttons are set up, which is after onCreate has settled on
        // fname and fileLocation.
        File f = new File(fileLocation + "/" + fname);

        IconicsDrawable cropIcon =
                new IconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_crop)
                        .color(getResources().getColor(R.color.green))
                        .sizeDp(24);
        fab_crop.setImageDrawable(cropIcon);
        fab_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display cropping activity
                Uri source = Uri.fromFile(f);
                // Source and destination are the same file, so a finished crop overwrites the
                // image in place. Sending afterwards passes the cropped file.
                Uri destination = Uri.fromFile(f);
                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(getResources().getColor(R.color.green));
                options.setStatusBarColor(getResources().getColor(R.color.green2));
                options.setToolbarWidgetColor(Color.WHITE);
                options.setRootViewBackgroundColor(getResources().getColor(R.color.green));
                options.setActiveWidgetColor(getResources().getColor(R.color.green));
                options.setActiveControlsWidgetColor(getResources().getColor(R.color.green2));
                UCrop.of(source, destination)
                        .withOptions(options)
                        .start(PreviewScreenActivity.this);

            }
        });
    }

    /**
     * Will insert the image to the ImageView
     * @param fileName The file name of the image. The image should be located in fileLocation
     * @param fileLocation The location form which the image should be displayed
     */
    private void setPhotoToImageView(String fileLocation, String fileName)
    {
        // If the file is missing or cannot be decoded, decodeFile returns null and the ImageView
        // is left empty.
        File file = new File(fileLocation + "/" + fileName);
        String photoPath = file.getAbsolutePath();
        Bitmap myBitmap = BitmapFactory.decodeFile(photoPath);
        previewImageView.setImageBitmap(myBitmap);
    }

    /**
     * Shows claim message if one is set
     */
    private void showClaimMessage()
    {
        // matches("") is true only for the empty string, so a toast appears only when a message
        // has been entered.
        if (claimMessage!= null && !claimMessage.matches(""))
        {
            Toast currtoast = FeedbackToUserUtil.create_wallclaimer_standard_toast(claimMessage, this);
            currtoast.show();
        }
    }

    /**
     * Will show a Dialog to insert a claim message
     * Will hide the keyboard when the button to confirm the text is pressed by user
     */
    private void showDialogToAddMessage()
    {
        AddInputDialog currDialog = new AddInputDialog(PreviewScreenActivity.this);
        // create() comes first so the dialog window and its text field exist before they are
        // configured below.
        currDialog.create();

        //Will open Keyboard automatically when showing the Dialog
        currDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        final AutoCompleteTextView currText = currDialog.getAutoCompleteTextView();

        //Adding text which was already typed to editText
        currText.setText(claimMessage);


        if(currText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(currText, InputMethodManager.SHOW_IMPLICIT);
        }

        currDialog.show();
        // The check is attached after show() so it works on the text field that is actually
        // displayed.
        Validate.checkClaimMessageValidDuringTyping(currText, context);

        currDialog.getAddButton().setOnClickListener(view -> {
            String insertedText = currText.getText().toString();

            //Only Hide the keyboard if the text is valid
            if (Validate.isLegalClaimMessage(insertedText, currText, context))
            {
                // The message is stored only when it is valid. Cancelling or entering invalid text
                // keeps the previous message.
                claimMessage= insertedText;
                //Hide Keyboard after pressing add
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currText.getWindowToken(), 0);
                showClaimMessage();
                currDialog.dismiss();
            }
        });
        currDialog.getCancelButton().setOnClickListener(view -> currDialog.cancel());



    }

    /**
     * Call an intent to FriendsActivity if Send button is pressed. Will send the claim message too
     * @param view
     */
    public void sendButtonClicked(View view)
    {
        Intent intent = new Intent(this, FriendsActivity.class);
        // claimMessage starts as "" and is only replaced by validated text, so an empty string
        // means no message.
        intent.putExtra(getString(R.string.claimMessage), claimMessage);
        intent.putExtra(getString(R.string.FILENAME),getFname());
        intent.putExtra(getString(R.string.FILEFOLDER),getFileLocation());
        // REORDER_TO_FRONT brings an existing FriendsActivity to the front instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(intent, 0);

    }

    //-----fname-----------

    private void setFname(String fileName)
    {
        fname = fileName;
    }
    private String getFname()
    {
        return fname;
    }
    //---------------------


    //--------fileLocation------
    private void setFileLocation(String location)
    {
        fileLocation= location;
    }
    private String getFileLocation()
    {
        return fileLocation;
    }
    //--------------------
    /**
     * Will save the Image to the folder saved_images in the app's internal files directory
     * and will delete all files in that folder before inserting the image.
     * fname and fileLocation are set to the saved image.
     *
     * If the image given to the function is null, nothing will happen and the File fname and
     * fileLocation won't be changed.
     *
     * @param finalBitmap Image to save
     * @return Will return false if saving of image wasn't possible because the image was null or
     * could not be written, else true will be returned.
     */
    private boolean saveImage(Bitmap finalBitmap) {
        if(finalBitmap !=null){
            // path to saved_images in the internal files directory
            setFileLocation(getFilesDir().toString() + "/saved_images");
            File myDir = new File(getFileLocation());

            // mkdirs makes sure the folder exists, so listFiles below returns an array for it.
            myDir.mkdirs();
            // Delete all Files before inserting image
            File[] files = myDir.listFiles();
            // Clearing the folder means only the latest shared image is kept in saved_images.
            for (File file : files) {
                file.delete();
            }

            // The name is "TempImage" plus the current milliseconds plus ".jpg", so each save gets
            // a new file name.
            setFname("TempImage" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            File file = new File (myDir, getFname());
            try {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Stored as JPEG at quality 80.
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                }
            } catch (Exception e) {
                // A failed write is logged and reported as false.
                e.printStackTrace();
                return false;
            }
            return true;
        }else{
            return false;
        }

    }

    /**
     * Shows an alert dialog which well get user's permission before going back
     */
    @Override
    public void onBackPressed(){
        // Back never leaves directly. Only the positive button leaves, and the negative button or
        // cancelling keeps the user here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.sureToLeave));
        builder.setOnCancelListener(dialog -> {
        });

        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so going back from
            // MainActivity cannot return to this preview.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityIfNeeded(intent, 0);

        });
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {

        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the preview is refreshed here; the file itself was already overwritten by the crop.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                previewImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both checks run on every resume, not only when the activity is first created.
        showPolicyChange();
        checkShowWarningOrBlocked();
    }

    private void showPolicyChange(){
        if(FirebaseRemoteConfig.getInstance().getBoolean("warning_policy_change")) {
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
            // Once the user chooses "do not show again", the dialog is skipped even while the
            // remote flag stays on.
            if (sharedPreferences.getBoolean("POLICY_CHANGE_DO_NOT_SHOW_AGAIN", false)) {
                return;
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.warning_policy_change))
                    .setPositiveButton(getString(R.string.OK_button_text), (dialog, which) -> {
                        //Just close dialogue
                    })
                    .setNeutralButton(getString(R.string.do_not_show_again), (dialog, which) -> {
                        //Do not show again was clicked
                        sharedPreferences.edit().putBoolean("POLICY_CHANGE_DO_NOT_SHOW_AGAIN", true).apply();
                    });
            AlertDialog dialog = builder.create();
            // The dialog can only be closed with its buttons, not with back or a touch outside it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void checkShowWarningOrBlocked(){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        if(sharedPreferences.getBoolean(BlockAndWarnUtil.SHOW_WARNING, false)){
            BlockAndWarnUtil.showContentWarningMessage(this);
        }

        // The two checks are independent, so the warning and the block message can both be shown.
        if(sharedPreferences.getBoolean(BlockAndWarnUtil.SHOW_BLOCKED, false)){
            BlockAndWarnUtil.showContentBlockMessage(this);
        }
    }



}
