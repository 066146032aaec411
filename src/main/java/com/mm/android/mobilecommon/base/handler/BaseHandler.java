package com.mm.android.mobilecommon.base.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler tied to a view: once the view is gone its messages are dropped.
 */
public abstract class BaseHandler extends Handler {
    private final WeakReference<?> viewRef;

    public BaseHandler(WeakReference<?> viewRef) {
        super(Looper.getMainLooper());
        this.viewRef = viewRef;
    }

    protected abstract void onHandleMessage(Message msg);

    @Override
    public void handleMessage(Message msg) {
        if (viewRef.get() != null) {
            onHandleMessage(msg);
        }
    }
}
