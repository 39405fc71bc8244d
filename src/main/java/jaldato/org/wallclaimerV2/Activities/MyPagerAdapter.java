/*
 * Feeds a ViewPager two pages that already exist in the inflated layout instead of creating views.
 * instantiateItem returns the child with the News or FAQ id, isViewFromObject matches by identity
 * because that view is the page key, and destroyItem leaves pages in place so they are never
 * removed from the layout.
 */
package jaldato.org.wallclaimerV2.Activities;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import jaldato.org.wallclaimerV2.R;

class MyPagerAdapter extends PagerAdapter {

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        int resId = 0;
        switch (position) {
            case 0:
                resId = R.id.pageNews;
                break;
            case 1:
                resId = R.id.pageFAQ;
                break;
        }
        // Any position besides 0 or 1 looks up id 0; getCount keeps positions to those two.
        return collection.findViewById(resId);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "News";
            case 1:
                return "FAQ";
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //do nothing
    }
}
