/*
 * Shows one friend's profile screen: the Friend passed in the launching intent fills the name
 * header and the profile picture, and a two-tab pager hosts the info page and the
 * friends-of-friend page. The friend must be read before anything else runs, because every later
 * step and all three getters use that field; if the extra is missing the activity finishes at
 * once. The fragments in the pager reach the same object through getFriend, getFriendId and
 * getFriendName. A tab tap moves the pager and notifies the chosen page through TabsInterface.
 */
package jaldato.org.wallclaimerV2.Activities.FriendProfileScreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import jaldato.org.wallclaimerV2.Activities.FriendProfilePictureActivty;
import jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen.TabsInterface;
import jaldato.org.wallclaimerV2.R;
import jaldato.org.wallclaimerV2.util.Objects.Friend;
import jaldato.org.wallclaimerV2.util.ProfilePictures.ProfilePictureUtil;

import com.google.android.material.tabs.TabLayout;

public class FriendProfile extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent extra. It is null only when the extra is missing, and
     * in that case the activity finishes before any view logic reads it.
     */
    private Friend friend;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_profile);

        context = this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The extra key is the friendPassed string resource. FriendsOfFriend uses the same key
        // when it opens a nested profile, so sender and receiver must both use that resource.
        if ((friend = (Friend) getIntent().getSerializableExtra(getString(R.string.friendPassed))) == null) {
            finish();
            return;
        }

        setTypeFaces();

        ImageView profilePicture = (ImageView) findViewById(R.id.ImageViewProfilePictureFriend);
        ProfilePictureUtil.SetImage(this, this.friend.getProfilePicture(), profilePicture, ProfilePictureUtil.SIZE_MEDIUM);
        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FriendProfile.this, FriendProfilePictureActivty.class);
                // Only the picture value is forwarded, so the full-screen viewer needs no Friend
                // object.
                intent.putExtra(FriendProfilePictureActivty.PROFILE_PICTURE, friend.getProfilePicture());
                startActivity(intent);
            }
        });

        // SETTING UP THE TABS
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout_profile);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.info_tab_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.friends_tab_title)));
        // set properties
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager_profile);
        // The page count comes from the tabs added just above, so adding a tab there also grows
        // the pager.
        final PageAdapterProfile adapter = new PageAdapterProfile(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // keep the selected tab in sync with the swiped page
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // let the new item know it has become visible
                ((TabsInterface) viewPager.getAdapter().instantiateItem(viewPager, tab.getPosition())).fragmentBecameVisible();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setTypeFaces() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "FuturaLT-Bold.ttf");
        TextView ProfileName = (TextView) findViewById(R.id.profileName);
        ProfileName.setTypeface(tf);
        ProfileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        TextView ProfileFullname = (TextView) findViewById(R.id.profileFullname);
        // An empty full name hides the second line and shows the bare username. Otherwise the full
        // name is shown and the username gets an "@" prefix; for example, username wall with a
        // full name set shows "@wall". equals is called on getFullname, so that value must not be
        // null.
        if (friend.getFullname().equals("")) {
            ProfileFullname.setVisibility(View.GONE);
            ProfileName.setText(friend.getUsername());
        } else {
            ProfileFullname.setText(friend.getFullname());
            ProfileFullname.setVisibility(View.VISIBLE);
            ProfileName.setText("@" + friend.getUsername());
        }
    }

    /**
     * Delegates to the friend read from the intent, so it must not be called before onCreate has
     * set it.
     */
    public Long getFriendId() {
        return friend.getId();
    }

    public String getFriendName() {
        return friend.getUsername();
    }

    public Friend getFriend() {
        return friend;
    }
}
