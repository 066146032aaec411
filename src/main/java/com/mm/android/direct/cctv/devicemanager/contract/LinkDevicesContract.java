/*
 * The presenter supplies candidate bells and saves the chosen ids. The view only closes and
 * reports progress or errors, and its defaults forward to MvpView's hideLoading and
 * showToastResId.
 */
package com.mm.android.direct.cctv.devicemanager.contract;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;

import java.util.List;

/**
 * Presenter and view pair for choosing bells to link to a device.
 */
public interface LinkDevicesContract {
    interface Presenter extends BasePresenter2 {
        List<DeviceEntity> getLinkableDevices();

        void saveLinks(List<String> links);
    }

    interface View extends MvpView {
        void close();

        default void hideProgress() {
            hideLoading();
        }

        default void showMessage(int resId) {
            showToastResId(resId);
        }
    }
}
