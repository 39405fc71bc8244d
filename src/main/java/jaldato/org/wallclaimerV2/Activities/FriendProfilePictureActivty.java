/*
 * Shows a profile picture full screen in a zoomable PhotoView. The link is read from the
 * PROFILE_PICTURE intent extra; an empty link shows the default profile drawable, and any other
 * link is loaded at full size through ProfilePictureUtil. The edit button from the layout is
 * hidden.
 */
package jaldato.org.wallclaimerV2.Activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.ProfilePictures.ProfilePictureUtil;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FriendProfilePictureActivty extends AppCompatActivity {

    /**
     * The intent extra key under which callers pass the picture link.
     */
    public static String PROFILE_PICTURE = "ProfilePicture";

    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        String profilePictureLink = intent.getStringExtra(PROFILE_PICTURE);

        photoView = (PhotoView) findViewById(R.id.photoView_ProfilePicture);

        // Callers must supply the extra, because a missing one gives null and calling equals on it
        // throws.
        if (profilePictureLink.equals("")){
            photoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_picture));
        }else {
            ProfilePictureUtil.SetImage(this, profilePictureLink, photoView, ProfilePictureUtil.SIZE_FULL);
        }

        FloatingActionButton editProfilePicture = (FloatingActionButton) findViewById(R.id.fab_editProfilePicture);
        editProfilePicture.hide();
    }
}
