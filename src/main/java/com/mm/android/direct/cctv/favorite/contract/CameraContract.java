/*
 * Pairs the presenter and view of the camera picking screen. The presenter supplies the device and
 * channel rows, expands or collapses them and saves the picks into the group, and the view shows
 * the rows and messages.
 */
package com.mm.android.direct.cctv.favorite.contract;

import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;
import com.mm.device.DeviceGroup;

import java.util.List;

public interface CameraContract {

    interface Presenter extends BasePresenter2 {

        List<ListElement> getCameras();

        List<ListElement> toggleExpand(List<ListElement> data, int position);

        void saveCameras(List<ListElement> selected);

        DeviceGroup getGroup();
    }

    interface IView extends MvpView {

        void showMessage(int message);

        void showCameras(List<ListElement> data);
    }
}
