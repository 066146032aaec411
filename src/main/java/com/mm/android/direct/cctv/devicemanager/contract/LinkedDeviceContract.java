/*
 * Unlike the link contract, this presenter also exposes the current device and its linked list, so
 * callers can read its state back. unlinkDevices takes the entries to remove, and the view's two
 * defaults forward to MvpView's hideLoading and showToastResId.
 */
package com.mm.android.direct.cctv.devicemanager.contract;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter and view pair for the bells linked to a device and unlinking them.
 */
public interface LinkedDeviceContract {
    interface Presenter extends BasePresenter2 {
        void queryLinkedDevices();

        void unlinkDevices(List<String> unlinkedList);

        DeviceEntity getDevice();

        ArrayList<String> getLinkedList();
    }

    interface View extends MvpView {
        void showBells(List<String> bellList);

        default void hideProgress() {
            hideLoading();
        }

        default void showMessage(int resId) {
            showToastResId(resId);
        }
    }
}
