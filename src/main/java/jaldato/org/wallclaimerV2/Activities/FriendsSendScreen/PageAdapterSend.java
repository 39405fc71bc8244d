/*
 * Supplies the pages of the send screen's ViewPager: position 0 becomes a new
 * IndividualFriendsSend, and the page count is fixed at construction. setPrimaryItem records the
 * page currently shown, so FriendsActivity.onBackPressed can hand back presses to it first.
 */
package jaldato.org.wallclaimerV2.Activities.FriendsSendScreen;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class PageAdapterSend extends FragmentStatePagerAdapter {
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Fragment mCurrentFragment;
    int mNumOfTabs;

    public PageAdapterSend(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new IndividualFriendsSend();

            default:
                // Other positions give null. FriendsActivity passes a count of 1, so they are not
                // requested.
                return null;
        }
    }

    /**
     * Get the current fragment
     */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only reassigns when the page shown changes, before the base class does its own work.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

}
