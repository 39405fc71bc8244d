/*
 * Lets the user view and replace the default wallpaper. On start it shows the stored wallpaper, or
 * opens the image picker straight away if there is none. The edit button opens the picker again. A
 * picked image is copied, shown in the zoomable view and saved as the new default through
 * `ClaimUtil`.
 */
package jaldato.org.wallclaimerV2.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.ClaimUtil;
import jaldato.org.wallclaimerV2.util.ImagePicker;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class pickDefaultWallpaperActivity extends AppCompatActivity {


    /**
     * Request code for the picker, matched in `onActivityResult`.
     */
    private static final int PICK_IMAGE_ID = 456;

    private Uri defaultWallpaperUri;
    private PhotoView photoView;
    private Context context;
    private Bitmap defaultWallpaper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_default_wallpaper);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The application context is used for looking up the stored wallpaper and for building the
        // icon.
        context = getApplicationContext();

        photoView = (PhotoView) findViewById(R.id.photoView_defaultWallpaper);

        // A null URI means no default has been saved yet.
        defaultWallpaperUri = ClaimUtil.getDefaultWallpaperUri(context);
        if(defaultWallpaperUri != null){
            photoView.setImageURI(defaultWallpaperUri);
        }else{
            //Start intent for user to pick new wallpaper
            openChooseImageIntent();
        }

        FloatingActionButton fab_editDefaultWallpaper = (FloatingActionButton) findViewById(R.id.fab_editDefault);

        IconicsDrawable floatingActionButtonEditDefault = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_edit).color(context.getResources().getColor(R.color.colorPrimary)).sizeDp(24);

        fab_editDefaultWallpaper.setImageDrawable(floatingActionButtonEditDefault);
    }

    //fab_edit is clicked -> open new photo picker
    public void fab_edit(View v){

        openChooseImageIntent();
    }

    private void openChooseImageIntent() {
        Intent chooseImageIntent = ImagePicker.getPickImageIntent(this);
        startActivityForResult(chooseImageIntent, PICK_IMAGE_ID);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_IMAGE_ID:
                Bitmap resized = ImagePicker.getImageFromResult(this,resultCode, data);
                // A null bitmap leaves both the shown image and the saved default as they were.
                if(resized == null) {
                    return;
                }else {
                    System.out.println(resized.getConfig().toString());

                    // Saves an immutable copy with the picked bitmap's config, and the same copy
                    // is both shown and saved.
                    defaultWallpaper = resized.copy(resized.getConfig(), false);
                    Drawable temp = new BitmapDrawable(getResources(), defaultWallpaper);

                    photoView.setImageDrawable(temp);

                    ClaimUtil.saveDefaultWallpaper(this, defaultWallpaper);
                }
                break;

            default:
                // Results for other request codes go to the superclass unchanged.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
