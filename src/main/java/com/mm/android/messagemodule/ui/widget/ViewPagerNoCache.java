package com.mm.android.messagemodule.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so pages change only through setCurrentItem.
 */
public class ViewPagerNoCache extends ViewPager {
    private boolean scrollEnabled = true;

    public ViewPagerNoCache(Context context) {
        super(context);
    }

    public ViewPagerNoCache(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * The page stays the one set before (the date view's day; it starts on today again after a
     * turn) instead of the one shown before the turn, so the list shows the day the view marks.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        int item = getCurrentItem();
        super.onRestoreInstanceState(state);
        setCurrentItem(item, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
