/*
 * Pairs the presenter that loads the favorite groups with the view that lists them.
 */
package com.mm.android.direct.cctv.favorite.contract;

import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;
import com.mm.device.DeviceGroup;

import java.util.List;

public interface GroupContract {

    interface Presenter extends BasePresenter2 {

        void loadGroups();

        List<DeviceGroup> getGroups();
    }

    interface IView extends MvpView {

        void showGroups(List<DeviceGroup> groups);
    }
}
