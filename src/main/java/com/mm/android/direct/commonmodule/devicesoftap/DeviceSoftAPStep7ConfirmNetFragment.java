/*
 * Final confirmation after the Wi-Fi settings were saved. Yes logs in to the device on a worker
 * thread and opens step 8, and re-add goes back to the step 1 guide. startDeviceLogin builds a
 * DeviceInfo from the arguments according to the host activity's module name ("DOOR", "ALARM" or
 * other). It logs in through DeviceLoginHelper and, on success, queries the device type to set
 * isDb. The result is handed to the UI thread with runOnUiThread, which dismisses the progress and
 * opens step 8 or shows an alert. isDb is written on the worker thread and read on the UI thread.
 */
package com.mm.android.direct.commonmodule.devicesoftap;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PushDeviceInfo;
import com.mm.common.util.ByteUtils;

import java.util.UUID;

public class DeviceSoftAPStep7ConfirmNetFragment extends BaseFragment implements View.OnClickListener {

    private Bundle arguments;

    /**
     * Set true on the worker thread when the device type text contains "DB" or "DS". The door step
     * 8 receives it as the "isDB" argument.
     */
    private boolean isDb = false;

    private int pendingId;

    private void initViews(View parent) {
        View titleView = parent.findViewById(R.id.deivce_soft_ap_step7_confirm_net_title);
        TextView title = (TextView) titleView.findViewById(R.id.title_center);
        title.setText(R.string.add_devices_wifi);

        // Back is hidden and gets no listener, so from here the user can only confirm, re-add or
        // close.
        ImageView imageButton = (ImageView) titleView.findViewById(R.id.title_left_image);
        imageButton.setVisibility(View.INVISIBLE);

        ImageView imageButton4 = (ImageView)titleView.findViewById(R.id.title_right_image);
        imageButton4.setBackgroundResource(R.drawable.common_title_close);
        imageButton4.setVisibility(View.VISIBLE);
        imageButton4.setOnClickListener(this);

        View yesBtn = parent.findViewById(R.id.deivce_soft_ap_step7_confirm_net_yes);
        View reAddBtn = parent.findViewById(R.id.deivce_soft_ap_step7_confirm_net_readd);

        yesBtn.setOnClickListener(this);
        reAddBtn.setOnClickListener(this);
    }


    private void replaceFragment(BaseFragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.device_soft_ap_content, fragment);
        ft.commitAllowingStateLoss();
    }


    private void registerActivity() {
        if (getActivity() != null) {
            ((DeviceSoftAPActivity) getActivity()).setCurrentFragment(this);
        }
        arguments = getArguments();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.device_soft_ap_step7_confirm_net, container, false);

        initViews(rootView);
        return rootView;
    }


    @Override
    public void handleHostMessage(Message msg) {

    }


    @Override
    public void onClick(View v) {
        if (CommonUtils3.isFastTap()) {
            return;
        }

        switch (v.getId()) {
            case R.id.deivce_soft_ap_step7_confirm_net_yes:
                startDeviceLogin();
                break;
            case R.id.deivce_soft_ap_step7_confirm_net_readd:
                returnToGuide();
                break;
            case R.id.title_right_image:
                if (getActivity() != null) {
                    ((DeviceSoftAPActivity)getActivity()).showExitDialog();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Step 1 gets no arguments, unlike every other move in this flow, so the guide starts without
     * the collected values.
     */
    private void returnToGuide() {
        DeviceSoftAPStep1GuideFragment fragment = new DeviceSoftAPStep1GuideFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.device_soft_ap_content, fragment);
        ft.commitAllowingStateLoss();
    }


    private void startDeviceLogin() {
        // The progress is dismissed inside the UI-thread runnable after login finishes.
        showProgress(getString(R.string.common_msg_wait), false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInfo devInfo = null;
                // The module name picks which DeviceInfo to log in with. It is checked again on
                // the UI thread to pick the step 8 screen.
                if (((DeviceSoftAPActivity) DeviceSoftAPStep7ConfirmNetFragment.this.getActivity()).getModuleName().equals("DOOR")) {
                    devInfo = createDoorLoginInfo();
                } else if (((DeviceSoftAPActivity) DeviceSoftAPStep7ConfirmNetFragment.this.getActivity()).getModuleName().equals("ALARM")) {
                    devInfo = createAlarmLoginInfo();
                } else {
                    devInfo = createDefaultLoginInfo();
                }

                // Login runs on this worker thread, where it may block. A handle of 0 is treated
                // as failure, both here and in the UI runnable.
                final LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(devInfo);
                if (loginHandle.handle != 0) {
                    StringBuffer temp = new StringBuffer();
                    final SDKDEV_VERSION_INFO info = new SDKDEV_VERSION_INFO();
                    // 15 queries the device version info
                    if (INetSDK.QueryDevState(loginHandle.handle, 15, info, 5 * 1000)) {
                        // The device type bytes become text, and a match of "DB" or "DS" anywhere
                        // in it sets isDb. A failed query leaves isDb unchanged.
                        temp.append(ByteUtils.bytesToString(info.szDevType));
                        if (temp.toString().contains("DB") || temp.toString().contains("DS")) {
                            isDb = true;
                        }
                    }
                }
                // View and fragment changes must happen on the main thread, so the outcome is
                // posted there.
                DeviceSoftAPStep7ConfirmNetFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();

                        if (pendingId != 0) {
                            DeviceDao2.getInstance().deleteDevice(pendingId);
                        }


                        // On success, a door device gets "isDB" added to the arguments and an
                        // alarm device gets them as they are. Any other module returns here with
                        // the progress already dismissed and the screen unchanged.
                        if (loginHandle.handle != 0) {
                            BaseFragment fragment = null;

                            if (((DeviceSoftAPActivity) DeviceSoftAPStep7ConfirmNetFragment.this.getActivity()).getModuleName().equals("DOOR")) {
                                arguments.putBoolean("isDB", isDb);
                                fragment = new DeviceSoftAPStep8EditDeviceDoorFragment();
                                fragment.setArguments(arguments);
                            } else if (((DeviceSoftAPActivity) DeviceSoftAPStep7ConfirmNetFragment.this.getActivity()).getModuleName().equals("ALARM")) {
                                fragment = new DeviceSoftAPStep8EditDeviceFragment();
                                fragment.setArguments(arguments);
                            } else {
                                return;
                            }

                            replaceFragment(fragment);
                        } else {
                            // On failure, an alert is shown only while the fragment is still
                            // attached. The user stays on step 7 and can tap Yes again.
                            if (getActivity() != null) {
                                new CommonAlertDialog.Builder(getActivity())
                                        .setMessage(R.string.device_soft_ap_step7_confirm_error_tips2)
                                        .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                                            @Override
                                            public void onClick(CommonAlertDialog alertDialog, int taskID) {
                                                alertDialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                });
            }
        });
        thread.start();
    }


    /**
     * Builds a ChannelGroup with a new random UUID on every call, so each attempt carries a new
     * identity. Serial number, user name and password come from the "deviceSN", "userName" and
     * "password" arguments.
     */
    public DeviceInfo createAlarmLoginInfo() {
        ChannelGroup alarmInfo = new ChannelGroup();
        String id = UUID.randomUUID().toString().trim();
        alarmInfo.setUuid(id);
        alarmInfo.setDeviceType(2);
        alarmInfo.setGroupName("Default");
        alarmInfo.setSerialNumber(arguments.getString("deviceSN"));
        alarmInfo.setState(0);
        alarmInfo.setUserName(arguments.getString("userName"));
        alarmInfo.setPassword(arguments.getString("password"));
        alarmInfo.setSortIndex(999);

        return alarmInfo;
    }


    /**
     * Builds a PushDeviceInfo from the same three arguments and a new UUID. It differs from the
     * alarm record in its device type value and in the fixed port string "37777".
     */
    public DeviceInfo createDoorLoginInfo() {
        DeviceInfo doorInfo = new PushDeviceInfo();
        doorInfo.setDeviceType(1);
        String id = UUID.randomUUID().toString().trim();
        doorInfo.setUuid(id);
        doorInfo.setState(0);
        doorInfo.setGroupName("Default");
        doorInfo.setPort("37777");
        doorInfo.setSerialNumber(arguments.getString("deviceSN"));
        doorInfo.setUserName(arguments.getString("userName"));
        doorInfo.setPassword(arguments.getString("password"));
        doorInfo.setSortIndex(999);

        return doorInfo;
    }


    /**
     * Returns a DeviceInfo with none of its fields set from the arguments.
     */
    public DeviceInfo createDefaultLoginInfo() {
        DeviceInfo doorInfo = new DeviceInfo();

        return doorInfo;
    }

}
