/*
 * Holds the views of one profile list row; as a PositionHolder it also carries the row's position,
 * which ProfilePictureUtil compares against to discard stale SIZE_SMALL images.
 */
package jaldato.org.wallclaimerV2.util.ProfilePictures;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jaldato.org.wallclaimerV2.util.PositionHolder;

public class ProfileViewHolder extends PositionHolder {
    public ImageView checkedIcon, profileImage;
    public ProgressBar progressBar;
    public Button button;
    public TextView TextViewFullName, TextViewUserName;
    public RelativeLayout relativeLayout;

}
