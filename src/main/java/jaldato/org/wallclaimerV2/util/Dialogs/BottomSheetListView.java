/*
 * A ListView that asks its parent not to intercept each touch while the list still has rows to
 * scroll. A drag then moves the list instead of an enclosing bottom sheet.
 */
package jaldato.org.wallclaimerV2.util.Dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

//This class handles scrolling
class BottomSheetListView extends ListView {
        public BottomSheetListView(Context context, AttributeSet attrs) {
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
         * Returns false when there is no list or it has no child rows. Otherwise it returns false
         * only when both hold: row 0 is first with its top at 0, and the last row is visible with
         * its bottom within the height. For example, five rows ending at 400 in a 600-pixel list
         * give false, so the parent may then take the gesture.
         */
        public boolean canScrollVertically(AbsListView lv) {
            final boolean canScrollVertically;
            final boolean canScrollUp;
            final boolean canScrollDown;
            if (lv == null) {
                canScrollVertically = false;
            } else if (lv.getChildCount() <= 0) {
                canScrollVertically = false;
            } else {
                final boolean isTopOfLastLevel = (lv.getFirstVisiblePosition()==0 &&
                lv.getChildAt(0).getTop() == 0);
                 canScrollUp = !isTopOfLastLevel;
                final boolean isBottomOfLastLevel = (lv.getLastVisiblePosition() == lv.getCount() - 1 &&
                lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight());
                    canScrollDown = !isBottomOfLastLevel;
                    canScrollVertically = canScrollUp || canScrollDown;
            }
            return canScrollVertically;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning true claims every touch for the list before its row views get it.
            return true;
        }
    }
