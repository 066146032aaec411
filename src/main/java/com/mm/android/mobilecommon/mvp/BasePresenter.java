package com.mm.android.mobilecommon.mvp;

import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly (as viewRef, also reachable as view) so a finished screen can be
 * collected; detach drops it. Intent handling does nothing here: presenters that read extras
 * override it.
 */
public class BasePresenter<T> implements BasePresenter2 {
    protected WeakReference<T> viewRef;
    protected WeakReference<T> view;

    public BasePresenter(T view) {
        this.viewRef = new WeakReference<>(view);
        this.view = this.viewRef;
    }

    /** True while the view is still held. */
    protected boolean isViewAttached() {
        return viewRef.get() != null;
    }

    @Override
    public void readIntent(Intent intent) {
    }

    @Override
    public void handleIntent(Intent intent) {
        readIntent(intent);
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        readIntent(intent);
    }

    @Override
    public void release() {
    }

    @Override
    public void detach() {
        viewRef.clear();
    }
}
