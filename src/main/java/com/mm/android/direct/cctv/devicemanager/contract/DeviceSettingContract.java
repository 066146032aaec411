/*
 * Declares the presenter and view pair of the device settings screen: the presenter loads and
 * saves device data, and the view receives each result through one callback per kind of data, plus
 * a loading flag.
 */
package com.mm.android.direct.cctv.devicemanager.contract;

import android.content.Context;
import android.content.Intent;

import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.params.DeviceVersion;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;
import com.mm.module.manager.alarmout.AlarmOutState;
import com.mm.device.DeviceInfo;

import java.util.List;

public interface DeviceSettingContract {

    interface Presenter extends BasePresenter2 {
        DeviceInfo getDevice();

        void handleIntent(Intent intent, Context context);

        void loadData();
        void selectChannel(int result);
        void startSetup();

        void saveSettings();

        void loadSchedule();

        void loadHardDisk();

        void applySwitch();

        void loadSharedAccounts();

        void addShare();

        void release();
    }

    interface View2 extends MvpView {
        void onDeviceStatus(int status);
        void onCheckFailed(int failType, int errorCode);
        // 显示统一时间表信息
        void showArmSchedule(int position, NET_CFG_ARMSCHEDULE_INFO info);
        // 显示硬盘信息
        void showHardDiskState(int channel, SDK_HARDDISK_STATE hardDiskState);

        /**
         * Reports one switch by its buzzType: isOpen gives its state and isSupport whether the
         * device has it.
         */
        void showSwitchState(int buzzType, boolean isOpen, boolean isSupport);

        void showResultInfo(AlarmOutState alarmOutState);

        /**
         * Hands over the device model and version strings together with the full DeviceVersion
         * object.
         */
        void showDeviceVersion(String deviceModel, String deviceVersion, DeviceVersion deviceVersionInfo);

        void showSharedAccounts(List<SharedAccountEntity> sharedAccountEntities);
        /**
         * Lets the presenter show or hide a busy state while its loads run.
         */
        void setLoading(boolean isLoading);
    }
}
