package com.mm.android.direct.cctv.localsetting.contract;

import com.mm.android.direct.cctv.localsetting.model.SettingStore;
import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;

/**
 * The local settings screen and its presenter, which reads and writes each setting.
 */
public interface LocalSettingContract {
    interface IView extends MvpView {
    }

    interface IPresenter extends BasePresenter2, SettingStore {
    }
}
