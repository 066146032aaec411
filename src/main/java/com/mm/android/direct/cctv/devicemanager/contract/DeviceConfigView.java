package com.mm.android.direct.cctv.devicemanager.contract;

import com.mm.android.mobilecommon.mvp.MvpView;

/**
 * View of the ring volume screen.
 */
public interface DeviceConfigView extends MvpView {
    void showVolume(int volume);

    void closeView();
}
