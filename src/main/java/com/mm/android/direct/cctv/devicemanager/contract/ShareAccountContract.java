/*
 * Declares the presenter and view pair for a device's shared accounts: the presenter loads the
 * list, removes single accounts and hands the list to the view through showSharedAccounts.
 */
package com.mm.android.direct.cctv.devicemanager.contract;

import com.cloud.db.entity.SharedAccountEntity;
import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public interface ShareAccountContract {
    interface Presenter extends BasePresenter2 {
        DeviceInfo getModel();

        void removeSharedAccount(SharedAccountEntity account);
        ArrayList<SharedAccountEntity> getSharedAccounts();

        void loadSharedAccounts();

        void release();
    }

    interface View2 extends MvpView {
        void showSharedAccounts(List<SharedAccountEntity> sharedAccountEntities);
    }
}
