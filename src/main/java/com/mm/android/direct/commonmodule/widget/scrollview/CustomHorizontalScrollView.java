/*
 * Finds the scroll state by watching touch events and then polling getScrollX through
 * scrollChecker on the handler given to setHandler. A move cancels any pending check and reports
 * TOUCH_SCROLL. Lifting the finger posts the checker, which reports FLING and reruns every
 * CHECK_DELAY_MS until two readings match, then reports IDLE. Without a handler, release reports
 * IDLE at once. Every event is still passed on to HorizontalScrollView.
 */
package com.mm.android.direct.commonmodule.widget.scrollview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener whether it is being dragged (TOUCH_SCROLL),
 * still moving after the finger left (FLING), or has come to rest (IDLE). Rest is found by
 * checking on the given handler until the scroll position stops changing.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    private static final int CHECK_DELAY_MS = 50;

    public enum ScrollState {
        IDLE,
        TOUCH_SCROLL,
        FLING
    }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(ScrollState state);
    }

    private Handler handler;
    private OnScrollStateChangedListener listener;
    /**
     * -1 means no reading has been taken yet. The checker's first run then normally records a
     * position and reports FLING, so IDLE needs a later, matching reading.
     */
    private int lastScrollX = -1;

    private final Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            // Readings 50 ms apart of 320 and 320 give IDLE. Readings of 300 then 320 give FLING
            // and another check 50 ms later.
            if (getScrollX() == lastScrollX) {
                notifyState(ScrollState.IDLE);
                // Cleared so the next polling round starts without a reading to match.
                lastScrollX = -1;
                return;
            }
            lastScrollX = getScrollX();
            notifyState(ScrollState.FLING);
            handler.postDelayed(this, CHECK_DELAY_MS);
        }
    };

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.listener = listener;
    }

    private void notifyState(ScrollState state) {
        if (listener != null) {
            listener.onScrollStateChanged(state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (handler != null) {
                    // A new drag removes a pending check so it cannot report FLING or IDLE while
                    // the finger is down.
                    handler.removeCallbacks(scrollChecker);
                }
                notifyState(ScrollState.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handler != null) {
                    // Cleared so a reading left over from an earlier round cannot match on the
                    // first check.
                    lastScrollX = -1;
                    handler.post(scrollChecker);
                } else {
                    notifyState(ScrollState.IDLE);
                }
                break;
            default:
                break;
        }
        // State reporting consumes nothing; the scroll behaviour itself is the base class's.
        return super.onTouchEvent(ev);
    }
}
