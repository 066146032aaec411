/*
 * Pairs a presenter that shares a device with an account with the view it drives. The view's
 * default methods route hideProgress and both showMessage overloads to MvpView's loading and toast
 * calls, so an implementing view need not write them.
 */
package com.mm.android.direct.cctv.devicemanager.contract;

import android.content.Context;

import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;

/**
 * Presenter and view pair for sharing a device with another account.
 */
public interface ShareDeviceContract {
    interface Presenter extends BasePresenter2 {
        void share(String account, Context context);
    }

    interface View extends MvpView {
        void close();

        /**
         * Only hides the loading indicator; no matching show method is declared here.
         */
        default void hideProgress() {
            hideLoading();
        }

        default void showMessage(int resId) {
            showToastResId(resId);
        }

        default void showMessage(String message) {
            showToast(message);
        }
    }
}
