package jaldato.org.wallclaimerV2.Activities.FriendProfileScreen;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Page 0 is the info tab, page 1 the friends of the friend. getItem returns null for any other
 * position, so the tab count passed in must stay 2.
 */
public class PageAdapterProfile extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PageAdapterProfile(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new InfoAboutFriend();
            case 1:
                return new FriendsOfFriend();

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
