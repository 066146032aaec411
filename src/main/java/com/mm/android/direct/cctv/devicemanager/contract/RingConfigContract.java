package com.mm.android.direct.cctv.devicemanager.contract;

import com.mm.android.mobilecommon.mvp.BasePresenter2;

/**
 * Presenter of the bell melody screen: lists the melodies and saves the chosen one.
 */
public interface RingConfigContract extends BasePresenter2 {
    void loadRings();

    void saveRing(int bellId);

    interface Presenter extends RingConfigContract {
    }

    interface View extends RingConfigView {
    }
}
