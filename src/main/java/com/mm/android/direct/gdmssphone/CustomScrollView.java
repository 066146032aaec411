/*
 * The vertical twin of CustomHScrollView: one flag, true at first, gates both touch hooks. While
 * the flag is false, nothing scrolls and gestures stay with the child views.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be switched off, so touches reach the area drawn inside it.
 */
public class CustomScrollView extends ScrollView {
    private boolean scrollEnable = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling the parent keeps a switched-off view still and leaves
        // the event unconsumed.
        return scrollEnable && super.onTouchEvent(ev);
    }
}
