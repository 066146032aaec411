/*
 * Drives a device settings screen by starting device, cloud and local-database queries and routing
 * their callbacks to the view. readIntent supplies the DeviceInfo that the other methods read, and
 * loadData can swap it for a fresh copy from the database. loadSchedule fans out alarm queries
 * whose callbacks fill a shared AlarmOutState and meet on a four-party barrier before one result
 * is shown. saveSettings raises an upgrading flag, and handleIntent waits on it until
 * onQueryDeviceStatueResult clears it under the responseWaiter monitor. Ids of 1000000 and above
 * take the cloud paths.
 */
package com.mm.android.direct.cctv.devicemanager.presenter2;

import android.content.Context;
import android.content.Intent;

import com.cloud.buss.upgrade.QueryDeviceStatusTask;
import com.cloud.buss.upgrade.UpGradeModule;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.params.DeviceVersion;
import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.contract.DeviceSettingContract;
import com.mm.android.direct.cctv.devicemanager.request.ShareListCallback;
import com.mm.android.direct.cctv.devicemanager.request.ShareListLoader;
import com.mm.android.direct.cctv.push.PushWaiter;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.light.LightChannel;
import com.mm.module.manager.alarmout.AlarmOutState;
import com.mm.module.manager.alarmout.BoxChannel;
import com.mm.module.manager.alarmout.DeviceAlarmManager;
import com.mm.module.manager.check.DeviceCheckTask;
import com.mm.a.b.diskstate.DiskStateManager;
import com.mm.devicetask.AlarmSoundGetTask;
import com.mm.devicetask.AlarmSoundSetTask;
import com.mm.devicetask.ArmScheduleGetTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class DeviceFunctionPresenter<T extends DeviceSettingContract.View2> extends BasePresenter<T>
        implements QueryDeviceStatusTask.QueryDeviceStatueListener,
        ArmScheduleGetTask.ArmScheduleGetListener,
        AlarmSoundGetTask.AlarmSoundGetListener, AlarmSoundSetTask.AlarmSoundSetListener, DeviceAlarmManager.AlarmCallback, DiskStateManager.DiskStateListener, DeviceCheckTask.CheckListener, DeviceSettingContract.Presenter, ShareListCallback<List<SharedAccountEntity>> {

    /**
     * Monitor shared by handleIntent and onQueryDeviceStatueResult; both the waiting loop and the
     * update of upgrading lock it.
     */
    private PushWaiter responseWaiter = new PushWaiter(false);
    /**
     * Four parties per loadSchedule round: the waiting thread in loadSchedule, onGetAlarmState,
     * onGetBoxChannels, and either onGetTriggerMode or onGetLightChannels.
     */
    private CyclicBarrier barrier = new CyclicBarrier(4);
    /**
     * Filled by the query callbacks and replaced by a fresh object at the start of each
     * loadSchedule round.
     */
    private AlarmOutState alarmOutData = new AlarmOutState();
    /**
     * Set by saveSettings before the cloud status query and cleared by onQueryDeviceStatueResult;
     * while it is true, handleIntent waits before opening the upgrade screen.
     */
    private boolean upgrading = false;
    private DeviceInfo device;
    private String upgradeStatus;
    private String upgradePercent;
    private DeviceVersion deviceVersion;
    private ShareListLoader deviceQuery;
    /**
     * Holds the DeviceInfo whose password release has already decrypted, so the same object is not
     * decrypted twice.
     */
    private DeviceInfo decryptedDevice;

    @Override
    public DeviceInfo getDevice() {
        return device;
    }

    public DeviceFunctionPresenter(T view) {
        super(view);
    }

    @Override
    public void readIntent(Intent intent) {
        super.readIntent(intent);
        if (intent != null) {
            // The device arrives serialized under the "device" key. The other methods read device
            // without a null check, so an intent carrying it must come first.
            DeviceInfo info = (DeviceInfo) intent.getSerializableExtra("device");
            device = info;
        }
    }

    @Override
    public void onGetLightChannels(final int result, final ArrayList<LightChannel> list) {
        // Each alarm callback works on a new thread because barrier.await blocks until all four
        // parties arrive, which would otherwise hold the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a successful, non-empty result marks the channels as present. The result
                // code is stored either way, so the view can tell a failure from an empty list.
                if (result == 0 && list != null && list.size() > 0) {
                    alarmOutData.setHasLightChannels(true);
                    alarmOutData.setLightChannels(list);
                }

                alarmOutData.setLightChannelsResult(result);

                try {
                    // Counts as the trigger-mode party when onGetTriggerMode has redirected here.
                    barrier.await();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (BrokenBarrierException e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onSetAlarmState(int something, ALARM_CONTROL[] array) {

    }

    @Override
    public void onSetTriggerMode(int i, TRIGGER_MODE_CONTROL[] trigger_mode_controls) {

    }

    @Override
    public void onGetBoxChannels(final int result, final ArrayList<BoxChannel> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (result == 0 && list != null && list.size() > 0) {
                    alarmOutData.setHasAlarmOuts(true);
                    alarmOutData.setAlarmOuts(list);
                }

                alarmOutData.setAlarmOutsResult(result);

                try {
                    LogHelper.d("blue", "onGetAlarmboxAlarmOutResult await", null);
                    barrier.await();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (BrokenBarrierException e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    public void onSwitchState(int type, boolean state, boolean enable) {
        if (view.get() != null)
            view.get().showSwitchState(type, state, enable);
    }

    @Override
    public void onGetAlarmState(final int result, final com.company.NetSDK.ALARM_CONTROL[] array) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (result == 0 && array != null && array.length > 0) {
                    alarmOutData.setHasAlarmControls(true);
                    alarmOutData.setAlarmControls(array);
                }

                alarmOutData.setAlarmControlsResult(result);

                try {
                    LogHelper.d("blue", "onQueryStates await", null);
                    barrier.await();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (BrokenBarrierException e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onGetTriggerMode(final int result, final TRIGGER_MODE_CONTROL[] array) {
        // For result 0x8000004F the trigger-mode party never arrives. The light-channel query
        // starts instead, and onGetLightChannels takes its place at the barrier, keeping the count
        // at four.
        if (result == 0x8000004F) {
            DeviceAlarmManager.getInstance().queryLightChannels(device);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (result == 0 && array != null && array.length > 0) {
                    alarmOutData.setHasTriggerModes(true);
                    alarmOutData.setTriggerModes(array);
                }

                alarmOutData.setTriggerModesResult(result);

                try {
                    LogHelper.d("blue", "onQueryAlarmTriggerMode await", null);
                    barrier.await();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (BrokenBarrierException e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onResult(int result, int type) {
        view.get().hideLoading();
        view.get().onCheckFailed(result, type);
    }

    @Override
    public void onResult(int status) {
        view.get().hideLoading();
        view.get().onDeviceStatus(status);
    }

    @Override
    public void handleIntent(final Intent intent, final Context context) {
        // While a status query from saveSettings is still pending, the wait runs on a new thread
        // so the caller is not blocked. Otherwise the stored status is used at once.
        if (upgrading) {
            view.get().showLoading(R.string.common_msg_wait, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 等待云升级状态查询返回
                    try {
                        synchronized (responseWaiter) {
                            // Blocks until onQueryDeviceStatueResult clears upgrading and calls
                            // notify on the same monitor.
                            while (upgrading) {
                                responseWaiter.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    view.get().hideLoading();
                    if (deviceVersion != null) {
                        // Builds compare as strings. A soft build of "V1.0" against an upgrade
                        // build of "V1.1" gives a negative result and opens the screen, while
                        // equal builds return without starting it.
                        if (deviceVersion.getSoftBuild().compareTo(deviceVersion.getUpgradeBuild()) >= 0) {
                            return;
                        }
                        // The extras carry the serial number and the status fields stored by
                        // onQueryDeviceStatueResult; the version travels under the key
                        // "deviecVersion".
                        intent.putExtra("devSN", device.getEntity().getSN());
                        intent.putExtra("upgradeStatus", upgradeStatus);
                        intent.putExtra("upgradePercent", upgradePercent);
                        intent.putExtra("deviecVersion", deviceVersion);
                        context.startActivity(intent);
                    }
                }
            }).start();
        } else {
            if (deviceVersion != null) {
                if (deviceVersion.getSoftBuild().compareTo(deviceVersion.getUpgradeBuild()) >= 0) {
                    return;
                }
                intent.putExtra("devSN", device.getEntity().getSN());
                intent.putExtra("upgradeStatus", upgradeStatus);
                intent.putExtra("upgradePercent", upgradePercent);
                intent.putExtra("deviecVersion", deviceVersion);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onLoaded(List<SharedAccountEntity> data) {
        view.get().showSharedAccounts(data);
    }

    @Override
    public void loadData() {
        // Ids of 1000000 and above reload from the account-scoped DeviceDao by serial number, and
        // the current device is kept if no row is found. Smaller ids reload from DeviceDao2 by id.
        if (device.getId() >= 1000000) {
            DeviceEntity deviceEntity = DeviceDao.getInstance(AppSession.getApp().getContext(), AppSession.getAccount().getUsername(3)).getDeviceBySN(device.getSn());
            if (deviceEntity == null) {
                return;
            }
            // Replacing device with a new object means release decrypts the new copy's password
            // again, since decryptedDevice no longer matches.
            device = deviceEntity.toDevice();
        } else {
            device = DeviceDao2.getInstance().getDeviceById(device.getId());
        }
    }

    /**
     * Stores the status fields, then clears upgrading and wakes any thread waiting in
     * handleIntent. The view is only updated when a version was returned.
     */
    @Override
    public void onQueryDeviceStatueResult(int result, String upgradeStatus, String upgradePercent, DeviceVersion deviceVersion) {
        // The status fields are stored before the monitor block, so the waiter in handleIntent
        // sees them once upgrading turns false.
        this.upgradeStatus = upgradeStatus;
        this.upgradePercent = upgradePercent;
        this.deviceVersion = deviceVersion;
        synchronized (responseWaiter) {
            upgrading = false;
            responseWaiter.setDone();
            // notify wakes one waiter, and the while loop in handleIntent rechecks upgrading after
            // it wakes.
            responseWaiter.notify();
        }
        if (deviceVersion != null) {
            // Returns quietly if the view reference is gone; the monitor update above has already
            // run, so any waiter still wakes.
            if (view == null || view.get() == null) {
                return;
            }
            view.get().showDeviceVersion(upgradeStatus, upgradePercent, deviceVersion);
        } else {
            LogHelper.d("blue", "cloud upgrade state get failed", null);
        }

    }

    @Override
    public void selectChannel(int type) {
        view.get().showLoading(R.string.common_msg_wait, false);
        new AlarmSoundSetTask(device, this, type).execute();
    }

    @Override
    public void startSetup() {
        // A shared device (isShared 1) only sets the loading state and stops. A cloud device whose
        // type is not 7 loads its share list, which comes back through onLoaded.
        if (device.getEntity() != null && device.getEntity().getIsShared() == 1) {
            view.get().setLoading(true);
            return;
        }
        if (device.getId() >= 1000000 && device.getEntity().getDeviceType() != 7) {
            // The loader is kept so addShare can clear its callback and release it.
            deviceQuery = new ShareListLoader(device.getSn(), view.get().getViewContext());
            deviceQuery.setCallback(this);
            deviceQuery.load();
        }
    }

    @Override
    public void saveSettings() {//设备升级的向云端请求判断
        // Only cloud devices are checked, and only when devPlatform is 2 or the capacity string
        // contains "CloudUpdate". Other devices leave upgrading false, so handleIntent goes
        // straight on.
        if (device.getId() >= 1000000) {
            String capacity = device.getEntity().getCapacity();
            if (device.getEntity().getDevPlatform() == 2 || (capacity != null && capacity.contains("CloudUpdate"))) {
                LogHelper.d("blue", "device go get upgrade state", null);
                // upgrading is set before the query starts, so a handleIntent call made while the
                // query runs waits for its result.
                upgrading = true;
                UpGradeModule.instance().queryDeviceStatue(this.device.getEntity(), this);
            } else {
                LogHelper.d("blue", "device not contains upgrade condition", null);
            }
        }
    }

    @Override
    public void loadSchedule() {
        view.get().showLoading(R.string.common_msg_wait, false);
        // A new state object and a reset barrier come before the queries, so this round's
        // callbacks write to fresh data and the count starts from zero. A reset while earlier
        // parties are still waiting makes their await throw BrokenBarrierException, which is only
        // printed.
        alarmOutData = new AlarmOutState();
        barrier.reset();
        // The callback is registered before the queries start, because their results come back
        // through it.
        DeviceAlarmManager.getInstance().setCallback(this);
        DeviceAlarmManager.getInstance().queryAlarmStates(device);
        DeviceAlarmManager.getInstance().queryTriggerModes(device);
        // The alarm-out query gets the localized horn label from the view's context.
        DeviceAlarmManager.getInstance().queryAlarmOuts(device, view.get().getViewContext().getString(R.string.alarm_out_horn));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 等待各查询回调都返回后再显示结果
                try {
                    LogHelper.d("blue", "getAllAlarmOutInfo await", null);
                    // Returns only when the three query parties have also arrived, so alarmOutData
                    // holds every result of this round when it is shown from this background
                    // thread.
                    barrier.await();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (BrokenBarrierException e1) {
                    e1.printStackTrace();
                }

                view.get().showResultInfo(alarmOutData);
            }
        }).start();
    }

    @Override
    public void loadHardDisk() {//加载设备硬盘任务
        view.get().showLoading(R.string.common_msg_wait, false);
        // The listener is registered before the query, so onDiskState receives the result.
        DiskStateManager.getInstance().setListener(this);
        DiskStateManager.getInstance().queryDiskState(device);
    }

    @Override
    public void onDiskState(int total, SDK_HARDDISK_STATE harddisk_state) {
        view.get().showHardDiskState(total, harddisk_state);
    }

    @Override
    public void onResult(final int result, NET_CFG_ARMSCHEDULE_INFO info) {
        view.get().hideLoading();
        view.get().showArmSchedule(result, info);
    }

    @Override
    public void applySwitch() {
        view.get().showLoading(R.string.common_msg_wait, false);
        // The arm schedule comes back through onResult with NET_CFG_ARMSCHEDULE_INFO, which hides
        // the loading dialog and shows it.
        new ArmScheduleGetTask(device, this).execute();
    }


    @Override
    public void loadSharedAccounts() {
        view.get().showLoading(R.string.common_msg_wait, false);
        new AlarmSoundGetTask(device, this).execute();
    }

    @Override
    public void addShare() {
        // The loader exists only after startSetup created one. Its callback is cleared before
        // release so that no later result reaches onLoaded.
        if (deviceQuery != null) {
            deviceQuery.clearCallback();
            deviceQuery.release();
        }
    }

    /**
     * Runs the device check task. For a cloud device (ids from 1000000, shared ones among them), the
     * stored password is first replaced by its AES-decrypted form using the session key.
     */
    @Override
    public void release() {
        if (device == null) {
            return;
        }
        // Cloud devices are decrypted once per DeviceInfo object: the identity check against
        // decryptedDevice skips objects already handled. The password field is overwritten in
        // place with the AES-256 decrypted value.
        if (device.getId() >= 1000000 && decryptedDevice != device) {
            String sharedDeviceSecurityKey = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurity().getAesKey(), device.getPassword());
            device.setPassword(sharedDeviceSecurityKey);
            decryptedDevice = device;
        }
        new DeviceCheckTask(device, this).execute();
    }
}
