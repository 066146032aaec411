package com.mm.android.direct.cctv.devicemanager.contract;

import com.cloud.bean.RingsInfo;
import com.mm.android.mobilecommon.mvp.MvpView;

import java.util.List;

/**
 * View of the bell melody screen.
 */
public interface RingConfigView extends MvpView {
    void showRings(List<RingsInfo> rings);

    void onClose();
}
