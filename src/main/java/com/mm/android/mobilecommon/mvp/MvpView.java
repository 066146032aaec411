package com.mm.android.mobilecommon.mvp;

import android.content.Context;

/**
 * View contract implemented by the base activity and fragment classes. getViewContext returns the
 * hosting activity.
 */
public interface MvpView {
    Context getViewContext();

    void hideLoading();

    boolean isViewActive();

    void showLoading(int resId, boolean cancelable);

    void showToast(String message);

    void showToastResId(int resId);
}
