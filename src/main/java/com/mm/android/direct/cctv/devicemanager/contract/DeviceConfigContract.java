package com.mm.android.direct.cctv.devicemanager.contract;

import com.mm.android.mobilecommon.mvp.BasePresenter2;

/**
 * Presenter of the ring volume screen: reads the volume and saves a new one.
 */
public interface DeviceConfigContract extends BasePresenter2 {
    void loadVolume();

    void saveVolume(int volume);

    interface Presenter extends DeviceConfigContract {
    }

    interface View extends DeviceConfigView {
    }
}
