/*
 * Uploads locally stored devices to the logged-in cloud account from a full-screen dialog, showing
 * percent progress and then a success and failure tally. onCreate builds the device list and
 * onViewCreated starts a SyncThread, which adds each device to the cloud service in turn. The stop
 * button pauses that thread while a confirm dialog offers to continue or stop. The counters and
 * the device list are shared between the UI thread and the sync thread, so loadDevices must run
 * before the thread starts, and destroying the fragment cancels the thread after its current
 * upload.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.entity.DeviceConnectInfo;
import com.mm.android.mobilecommon.eventbus.event.DeviceRefreshEvent;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PushDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class DeviceManagerSynchronizeFragment extends DialogFragment implements View.OnClickListener {

    private View rootLayout;
    private TextView progressText;
    /**
     * Incremented only by the sync thread, together with failCount; showSyncResult reads both to
     * build the stop and result messages.
     */
    private int successCount;
    private int failCount;
    /**
     * Built once in onCreate; the sync thread walks it by index, so list order is upload order.
     */
    private List<DeviceInfo> devices;
    private SyncThread syncThread;

    /**
     * Resets both counters, then collects devices of types 0, 1 and 2, in that order, keeping only
     * those whose sort index is 0. For example, three type-0 devices with sort indexes 0, 0 and 2
     * plus one type-2 device with index 0 give a list of three.
     */
    private void loadDevices() {
        successCount = 0;
        failCount = 0;
        devices = new ArrayList();
        for (DeviceInfo deviceInfo : DeviceDao2.getInstance().getDecryptedDevicesByType(0)) {
            if (deviceInfo.getSortIndex() == 0)
                devices.add(deviceInfo);
        }
        for (DeviceInfo deviceInfo : DeviceDao2.getInstance().getDecryptedDevicesByType(1)) {
            if (deviceInfo.getSortIndex() == 0)
                devices.add(deviceInfo);
        }
        for (DeviceInfo deviceInfo : DeviceDao2.getInstance().getDecryptedDevicesByType(2)) {
            if (deviceInfo.getSortIndex() == 0)
                devices.add(deviceInfo);
        }
    }

    private void initViews(View rootView) {
        rootLayout = rootView.findViewById(R.id.synchronize_root_layout);
        rootView.findViewById(R.id.stop_synchronize_btn).setOnClickListener(this);
        progressText = (TextView) rootView.findViewById(R.id.import_progress);
    }

    private void showSyncResult(boolean isStopSync) {
        // Called from both the sync thread and the click handler, so all view work is posted to
        // the UI thread, through the dialog's view: once the dialog is gone nothing runs.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                rootLayout.setVisibility(View.GONE);
                CommonAlertDialog.Builder builder;
                if (isStopSync) {
                    // The stop message gets the devices handled so far and those still left: with
                    // 10 devices, 3 successes and 1 failure it shows 4 handled and 6 remaining.
                    String stopText = String.format(Locale.US, getString(R.string.device_manager_confirm_stop_synchronize), successCount + failCount, devices.size() - successCount - failCount);
                    builder = new CommonAlertDialog.Builder(getActivity()).setMessage(stopText)
                            .setConfirmButton(R.string.device_manager_continue_synchronize, new CommonAlertDialog.OnAlertButtonClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int buttonId) {
                                    dialog.dismiss();
                                    rootLayout.setVisibility(View.VISIBLE);
                                    // Wakes the paused thread, which then moves on to the next
                                    // device.
                                    syncThread.resumeSync();
                                }
                            })
                            .setCancelButton(R.string.device_manager_stop_synchronize, new CommonAlertDialog.OnAlertButtonClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int buttonId) {
                                    // Both stopping and finishing post a refresh event with an
                                    // empty argument before closing, so device lists that
                                    // subscribe can reload the new sync states.
                                    EventBus.getDefault().post(new DeviceRefreshEvent(""));
                                    dialog.dismiss();
                                    DeviceManagerSynchronizeFragment.this.dismiss();
                                }
                            });
                } else {
                    String resultText = String.format(Locale.US, getString(R.string.device_manager_synchronize_result), successCount, failCount);
                    builder = new CommonAlertDialog.Builder(getActivity()).setMessage(resultText).setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int buttonId) {
                            EventBus.getDefault().post(new DeviceRefreshEvent(""));
                            dialog.dismiss();
                            DeviceManagerSynchronizeFragment.this.dismiss();
                        }
                    });
                }
                builder.show();
            }
        });
    }

    private void startSync() {
        syncThread = new SyncThread();
        syncThread.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature has to come before super.onActivityCreated, which sets the dialog's
        // content view; after that the feature can no longer be requested.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        // A transparent background and match-parent size make the dialog fill the screen with only
        // the layout's own drawing.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is gone (Back closes it too): the upload in hand is the last one.
        syncThread.cancel();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.stop_synchronize_btn) {
            // The pause flag is set first so that the thread blocks after its current upload
            // instead of moving on while the confirm dialog is up.
            syncThread.requestStop();
            showSyncResult(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Loading here means the list is ready before onViewCreated starts the thread.
        loadDevices();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this, a tap outside the dialog would cancel it in the middle of a sync.
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.device_manager_synchronize_layout, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started only once the views exist, because the thread posts through progressText and
        // rootLayout.
        startSync();
    }

    private class SyncThread extends Thread {

        /**
         * Monitor shared by waitIfPaused and resumeSync.
         */
        private final Object lock = new Object();
        /**
         * Set by requestStop on the UI thread and checked by the run loop after each device.
         */
        private boolean pause = false;
        /**
         * Volatile because onDestroy sets it on the UI thread while the loop condition reads it on
         * this thread.
         */
        private volatile boolean cancelled = false;

        public void requestStop() {
            pause = true;
        }

        public void resumeSync() {
            // Pause is cleared before notifying so that the run loop's while check lets the thread
            // go on once it wakes.
            pause = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * Ends the run after the device being uploaded, waking the thread if it is paused.
         */
        public void cancel() {
            cancelled = true;
            resumeSync();
        }

        // Blocks the sync thread until resumeSync() is called
        void waitIfPaused() {
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            super.run();
            // With no login token the thread returns at once, without showing a result or
            // dismissing the dialog.
            if (TextUtils.isEmpty(AppSession.getLoginInfo().getToken()))
                return;
            if (devices != null && devices.size() > 0) {
                for (int i = 0; i < devices.size() && !cancelled; i++) {
                    // Builds the cloud request from the stored device under the logged-in user
                    // name, passing 0 and two empty strings as the last three arguments.
                    DeviceConnectInfo deviceToAdd = new DeviceConnectInfo(AppSession.getLoginInfo().getUserName(), devices.get(i).getState(), devices.get(i).getDeviceType(), devices.get(i).getAddress(), devices.get(i).getPort(),
                            devices.get(i).getUserName(), devices.get(i).getPassword(), devices.get(i).getDeviceName(), devices.get(i).getChannelCount(), devices.get(i).getPlayNum(), devices.get(i).getSortIndex(), 0, "", "");
                    // Push settings are copied only for type-1 devices that carry push data; a
                    // push flag of 0 becomes "false" and any other value becomes "true".
                    if (devices.get(i).getDeviceType() == 1 && devices.get(i) instanceof PushDeviceInfo) {
                        deviceToAdd.setPushEnabled(((PushDeviceInfo) devices.get(i)).getPushFlag() == 0 ? "false" : "true");
                        deviceToAdd.setPushConfig(((PushDeviceInfo) devices.get(i)).getPushConfig());
                        deviceToAdd.setPushChannels(((PushDeviceInfo) devices.get(i)).getPushChannels());
                    }
                    try {
                        // Blocking call. A true result marks the local copy with sync state 1 and
                        // saves it; a false result only counts a failure.
                        boolean result = AppSession.getCloudDeviceService().addDevice(deviceToAdd, 15000);
                        LogHelper.d("blue","device i = " + i + "result = " + result, null);
                        if (result) {
                            successCount++;
                            DeviceInfo deviceInfo = devices.get(i);
                            deviceInfo.setSyncState(1);
                            DeviceDao2.getInstance().updateDevice(deviceInfo);
                        } else {
                            failCount++;
                        }
                        // Percent of the list processed, by integer division: the 3rd of 7 devices
                        // gives 300 / 7 = 42.
                        int progress = ((i + 1) * 100) / devices.size();
                        progressText.post(new Runnable() {
                            @Override
                            public void run() {
                                progressText.setText(getString(R.string.device_manager_synchronize_progress) + progress + "%...");
                            }
                        });
                    } catch (ErrorInfo e) {
                        e.printStackTrace();
                        // A thrown ErrorInfo counts as a failure and, unlike a false result,
                        // leaves the progress text unchanged.
                        failCount++;
                    }
                    // A loop rather than a single check, so a wake-up while still paused blocks
                    // again; this is reached after failed uploads too.
                    while (pause)
                        waitIfPaused();
                }
                // Reached when the list is exhausted or the run was cancelled; shows the final
                // tally dialog.
                showSyncResult(false);
            } else {
                LogHelper.d("blue", "no device", null);
                // With an empty list the dialog closes directly and no result dialog is shown.
                DeviceManagerSynchronizeFragment.this.dismiss();
            }
        }
    }
}
