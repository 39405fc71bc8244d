/*
 * A ListView that, on each touch, asks its parent not to intercept while the list can still scroll
 * up or down. The list, not an enclosing sheet, then follows the drag.
 */
package jaldato.org.wallclaimerV2.util.Dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

//This class handles scrolling
class BottomSheetReceivedLikesListView extends ListView {
        public BottomSheetReceivedLikesListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if(canScrollVertically(this)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return super.onTouchEvent(event);
        }

        /**
         * Returns false early for a null or empty list. Otherwise it returns true unless two
         * things both hold: the first row sits at position 0 with top 0, and the last row is the
         * final item with its bottom inside the height. For example, three rows ending at 300 in a
         * 500-pixel list give false.
         */
        public boolean canScrollVertically(AbsListView lv) {
            final boolean canScrollUp;
            final boolean canScrollDown;
            if (lv == null) {
                return false;
            } else if (lv.getChildCount() <= 0) {
                return false;
            } else {
                final boolean isTopOfLastLevel = (lv.getFirstVisiblePosition()==0 &&
                        lv.getChildAt(0).getTop() == 0);
                canScrollUp = !isTopOfLastLevel;
                final boolean isBottomOfLastLevel = (lv.getLastVisiblePosition() == lv.getCount() - 1 &&
                        lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight());
                canScrollDown = !isBottomOfLastLevel;
                return canScrollUp || canScrollDown;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }
    }
