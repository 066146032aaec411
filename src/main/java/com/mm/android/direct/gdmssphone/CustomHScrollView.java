/*
 * Wraps HorizontalScrollView with one flag that both touch hooks check. While the flag is false,
 * the view neither takes a gesture from its children nor scrolls on touches sent to it. The flag
 * starts true, so the view acts as a plain horizontal scroll view until it is switched off.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView whose scrolling can be switched off, so touches reach the area drawn inside it.
 */
public class CustomHScrollView extends HorizontalScrollView {
    private boolean scrollEnable = true;

    public CustomHScrollView(Context context) {
        super(context);
    }

    public CustomHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // False here leaves the gesture with the child under the finger.
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onTouchEvent(ev);
    }
}
