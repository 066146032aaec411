package com.mm.android.direct.cctv.devicemanager.contract;

import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;

import java.util.ArrayList;

/**
 * Presenter and view pair for the names of the door bells linked to a device.
 */
public interface DeviceManagerContract {
    interface Presenter extends BasePresenter2 {
        void queryLinkedDevices();
    }

    interface View extends MvpView {
        void showBellNames(ArrayList<String> bellNames);

        default void hideProgress() {
            hideLoading();
        }

        default void showMessage(int resId) {
            showToastResId(resId);
        }
    }
}
