package com.mivorio.dev733677.app830190;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The photo screens' pager. */
public class PhotoViewPager extends ViewPager {
    /** The page last asked for that the screen has not been told is selected; the screen clears it then. */
    Integer pendingItem;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A page still pending is not asked for again. */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (pendingItem != null && pendingItem == item) {
            return;
        }
        if (item != getCurrentItem()) {
            pendingItem = item;
        }
        super.setCurrentItem(item, smoothScroll);
    }
}
