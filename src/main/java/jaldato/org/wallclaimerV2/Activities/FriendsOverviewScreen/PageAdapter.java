package jaldato.org.wallclaimerV2.Activities.FriendsOverviewScreen;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Has a single tab, IndividualFriends. getItem returns null for any position other than 0, so the
 * tab count passed in must stay 1.
 */
public class PageAdapter extends FragmentStatePagerAdapter {
    private Fragment mCurrentFragment;
    int mNumOfTabs;

    public PageAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new IndividualFriends();

            default:
                return null;
        }
    }

    /**
     * Redraws the shown friends page from local storage, without asking the server.
     */
    public void updateUINoRefresh() {
        if (mCurrentFragment instanceof IndividualFriends) {
            ((IndividualFriends) mCurrentFragment).updateUINoRefresh();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (mCurrentFragment != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

}
