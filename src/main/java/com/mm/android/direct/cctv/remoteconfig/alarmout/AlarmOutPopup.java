/*
 * Shows a drop-down popup that lists a device's alarm outputs and lets the user change each one on
 * the device. After setDeviceId resolves the device, show opens the window and asks
 * DeviceAlarmManager for trigger modes. The results come back through the callback methods this
 * class registers in its constructor. If the device rejects that query with one particular code,
 * the plain on/off alarm states are fetched instead, so each row shows either three mode buttons
 * or a single switch. Each click rebuilds the edited array from the confirmed one and sends the
 * whole array, and the matching set callback either commits the edit or rolls it back.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.module.manager.alarmout.BoxChannel;
import com.mm.module.manager.alarmout.DeviceAlarmManager;
import com.mm.android.session.AppSession;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.SerializationUtils;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.light.LightChannel;
import com.mm.device.AlarmChannel;
import com.mm.device.AlarmChannelDao;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.List;

public class AlarmOutPopup implements DeviceAlarmManager.AlarmCallback {
    private Context context;
    private View rootView;
    private LinearLayout alarmLayout;
    // Edited copies are sent to the device; the originals are restored from or updated after the result
    private ALARM_CONTROL alarmControls[];
    private ALARM_CONTROL originalAlarmControls[];
    private TRIGGER_MODE_CONTROL triggerControls[];
    private TRIGGER_MODE_CONTROL originalTriggerControls[];
    /**
     * Raw id as passed in, including the 1000000 offset for cloud devices; it is also the key for
     * the channel cache in AlarmChannelDao.
     */
    private int deviceId;
    /**
     * Null until setDeviceId finds the device; show sends no query while it is null.
     */
    private DeviceInfo deviceInfo;
    private PopupWindow popupWindow;
    /**
     * Switch of the row last toggled; onSetAlarmState flips its icon when the device accepts the
     * change.
     */
    private ImageView currentSwitchView;
    /**
     * Mode buttons of the row last clicked, used with currentTriggerIndex by onSetTriggerMode to
     * restore the old selection after a failure.
     */
    private TextView[] currentTriggerViews;
    private int currentTriggerIndex;
    /**
     * Told once the first query result arrives and again when the popup closes; may be null.
     */
    private Listener listener;
    /**
     * Read when show builds the window and when rows are built, so it should be set before show.
     */
    private boolean lightTheme;

    public AlarmOutPopup(Context context) {
        this.context = context;
        // The manager's callback is set here, so results of every later query and set request
        // arrive in this instance.
        DeviceAlarmManager.getInstance().setCallback(this);
    }

    /**
     * Starts from the last confirmed modes so the request carries only this one change, sets the
     * mode at the given index and sends the whole array. For example, with confirmed modes {2, 0}
     * and a click on the off button of row 0, the array sent is {0, 0} and currentTriggerIndex
     * becomes 0.
     */
    private void setTriggerMode(int index, int mode) {
        for (int i = 0; i < triggerControls.length; i ++) {
            triggerControls[i] = SerializationUtils.deepCopy(originalTriggerControls[i]);
        }
        triggerControls[index].mode = (short)mode;
        currentTriggerIndex = index;
        DeviceAlarmManager.getInstance().setTriggerMode(deviceInfo, triggerControls);
    }

    /**
     * Maps a mode onto the row's buttons in the order auto, manual, off: 2 selects the first, 1
     * the second and 0 the third; any other value deselects all three.
     */
    private void selectTriggerMode(TextView[] views, int mode) {
        views[0].setSelected(mode == 2);
        views[1].setSelected(mode == 1);
        views[2].setSelected(mode == 0);
    }

    /**
     * The current state is read before the copies are reset, and then only this index is flipped
     * between 0 and 1; a state outside those two is sent unchanged. For instance, if output 3
     * reads 0, the array sent has state 1 at index 3 and the confirmed state at every other index.
     * The icon is left alone here until onSetAlarmState reports the result.
     */
    private void toggleSwitch(ImageView switchView, int index) {
        currentSwitchView = switchView;
        short state = alarmControls[index].state;
        for (int i = 0; i < alarmControls.length; i ++) {
            alarmControls[i] = SerializationUtils.deepCopy(originalAlarmControls[i]);
        }
        switch (state) {
            case 0:
                alarmControls[index].state = 1;
                break;

            case 1:
                alarmControls[index].state = 0;
                break;
        }
        DeviceAlarmManager.getInstance().setAlarmState(deviceInfo, alarmControls);
    }

    /**
     * The dialog cannot be cancelled, and its confirm button closes the popup, which also fires
     * the listener's onDismiss.
     */
    private void showErrorDialog(String text, boolean autoDismiss) {
        new CommonAlertDialog.Builder(context).setMessage(text).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                dismiss();
            }
        }).show();
    }

    /**
     * Does nothing when the window was never created or is already closed.
     */
    public void dismiss() {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        popupWindow.dismiss();
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
        // Ids from 1000000 up refer to entries of the cloud device table
        if (this.deviceId >= 1000000) {
            // The cloud table is opened for the current user name and looked up by the id minus
            // the offset, so id 1000005 reads row 5.
            DeviceEntity deviceEntity = DeviceDao.getInstance(context, AppSession.getUserService().getUsername(3)).getDeviceById(this.deviceId - 1000000);
            // If no row matches, deviceInfo keeps whatever it held before, which is null on a new
            // popup.
            if (null != deviceEntity) {

                // The stored password is decrypted with the app's AES key before it goes into the
                // DeviceInfo that later requests use.
                String devicePwd = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getAppConfig().getAesKey(), deviceEntity.getPassWord());

                deviceInfo = deviceEntity.toDevice();
                deviceInfo.setPassword(devicePwd);
            }
        } else {
            // Lower ids come from the local device table.
            deviceInfo = DeviceDao2.getInstance().getDeviceById(this.deviceId);
        }
    }

    /**
     * Builds one switch row per output after the fallback query. The listener hears onResponse
     * before the result is checked, so it fires on errors too.
     */
    @Override
    public void onGetAlarmState(int result, ALARM_CONTROL[] outs) {
        if (null != listener) {
            listener.onResponse();
        }
        if (result == 0) {
            // An empty answer closes the popup, which triggers onDismiss, and tells the user the
            // device has no alarm outputs.
            if (outs.length <= 0) {
                popupWindow.dismiss();
                Toast.makeText(context, R.string.remote_no_alarm_out, Toast.LENGTH_SHORT).show();
            } else {
                List<AlarmChannel> channels = new ArrayList<>();
                // The device's array is kept as the confirmed state and each working entry is a
                // deep copy, so edits to one never touch the other.
                originalAlarmControls = outs;
                alarmControls = new ALARM_CONTROL[originalAlarmControls.length];
                for (int i = 0; i < originalAlarmControls.length; i++) {
                    alarmControls[i] = SerializationUtils.deepCopy(originalAlarmControls[i]);
                    AlarmChannel channel = new AlarmChannel();
                    channel.setNum(originalAlarmControls[i].index);
                    channel.setState(originalAlarmControls[i].state);
                    channels.add(channel);
                }
                // The outputs are merged into the channel cache and read back. Rows are built from
                // the cached list, and each row's position is also the index it edits in
                // alarmControls.
                AlarmChannelDao.getInstance().syncChannels(deviceId, channels, context.getString(R.string.remote_alarm_out));
                List<AlarmChannel> cached = AlarmChannelDao.getInstance().queryChannels(deviceId);
                if (cached != null) {
                    for (int i = 0; i < cached.size(); i++) {
                        final int position = i;
                        RelativeLayout relativeLayout = (RelativeLayout) View.inflate(context, R.layout.alarm_item,
                                null);
                        TextView TV_device_alarm_name = (TextView) relativeLayout.findViewById(R.id.device_alarm_name);
                        TV_device_alarm_name.setText(context.getResources().getString(R.string.alarm_out));
                        TV_device_alarm_name.setTextColor(lightTheme ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color.white));
                        TextView TV_device_alarm_num = (TextView) relativeLayout.findViewById(R.id.device_alarm_num);
                        TV_device_alarm_num.setText("" + cached.get(i).getNum());

                        final ImageView switchView = (ImageView)relativeLayout.findViewById(R.id.device_push_icon);
                        switchView.setVisibility(View.VISIBLE);
                        // The tag records which icon is shown, and onSetAlarmState reads it to
                        // pick the opposite one; state 1 shows on, any other state shows off.
                        int tag = R.drawable.common_body_switchoff_n;
                        if (1 == cached.get(i).getState()) {
                            tag = R.drawable.common_body_switchon_n;
                        }
                        switchView.setTag(tag);
                        switchView.setImageResource(tag);
                        switchView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleSwitch(switchView, position);
                            }
                        });
                        // A tap anywhere on the row toggles the same output as a tap on the
                        // switch.
                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageView button = (ImageView)relativeLayout.findViewById(R.id.device_push_icon);
                                toggleSwitch(button, position);
                            }
                        });
                        // Rows are added only after show has created the layout.
                        if (null != alarmLayout) {
                            alarmLayout.addView(relativeLayout);
                        }
                    }
                }
            }
        } else {
            // Only this error code keeps its own message; others show a generic one
            String msg = ErrorMessageUtils.getErrorMessage(result == -2147483623 ? result : 20003, context);
            showErrorDialog(msg, true);
        }
    }

    @Override
    public void onGetTriggerMode(int result, TRIGGER_MODE_CONTROL[] outs) {
        // On this error code the plain alarm controls are queried instead
        if (result == -2147483569) {
            // This branch returns before onResponse, so the listener is told only when
            // onGetAlarmState arrives.
            DeviceAlarmManager.getInstance().queryAlarmStates(deviceInfo);
            return;
        }

        if (null != listener) {
            listener.onResponse();
        }

        if (result == 0) {
            if (outs.length <= 0) {
                popupWindow.dismiss();
                Toast.makeText(context, R.string.remote_no_alarm_out, Toast.LENGTH_SHORT).show();
            } else {
                List<AlarmChannel> channels = new ArrayList<>();
                // Here the mode, not an on/off state, is stored as the channel state in the cache.
                originalTriggerControls = outs;
                triggerControls = new TRIGGER_MODE_CONTROL[originalTriggerControls.length];
                for (int i = 0; i < originalTriggerControls.length; i++) {
                    triggerControls[i] = SerializationUtils.deepCopy(originalTriggerControls[i]);
                    AlarmChannel channel = new AlarmChannel();
                    channel.setNum(originalTriggerControls[i].index);
                    channel.setState(originalTriggerControls[i].mode);
                    channels.add(channel);
                }
                AlarmChannelDao.getInstance().syncChannels(deviceId, channels, context.getString(R.string.remote_alarm_out));
                List<AlarmChannel> cached = AlarmChannelDao.getInstance().queryChannels(deviceId);
                if (cached != null) {
                    for (int i = 0; i < cached.size(); i++) {
                        final int position = i;
                        RelativeLayout relativeLayout = (RelativeLayout) View.inflate(context, R.layout.alarm_item,
                                null);
                        TextView TV_device_alarm_name = (TextView) relativeLayout.findViewById(R.id.device_alarm_name);
                        TV_device_alarm_name.setText(context.getResources().getString(R.string.alarm_out));
                        TV_device_alarm_name.setTextColor(lightTheme ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color.white));
                        TextView TV_device_alarm_num = (TextView) relativeLayout.findViewById(R.id.device_alarm_num);
                        TV_device_alarm_num.setText("" + cached.get(i).getNum());

                        final TextView TV_device_alarm_trigger_auto = (TextView) relativeLayout.findViewById(R.id.device_alarm_trigger_auto);
                        final TextView TV_device_alarm_trigger_manual = (TextView) relativeLayout.findViewById(R.id.device_alarm_trigger_manual);
                        final TextView TV_device_alarm_trigger_off = (TextView) relativeLayout.findViewById(R.id.device_alarm_trigger_off);
                        // The order auto, manual, off matches what selectTriggerMode expects.
                        final TextView[] triggerViews = {TV_device_alarm_trigger_auto, TV_device_alarm_trigger_manual, TV_device_alarm_trigger_off};
                        TV_device_alarm_trigger_auto.setVisibility(View.VISIBLE);
                        TV_device_alarm_trigger_manual.setVisibility(View.VISIBLE);
                        TV_device_alarm_trigger_off.setVisibility(View.VISIBLE);
                        // A cached state of 2, 1 or 0 selects auto, manual or off; other values
                        // leave all three unselected.
                        if (2 == cached.get(i).getState()) {
                            TV_device_alarm_trigger_auto.setSelected(true);
                            TV_device_alarm_trigger_manual.setSelected(false);
                            TV_device_alarm_trigger_off.setSelected(false);
                        } else if (1 == cached.get(i).getState()) {
                            TV_device_alarm_trigger_auto.setSelected(false);
                            TV_device_alarm_trigger_manual.setSelected(true);
                            TV_device_alarm_trigger_off.setSelected(false);
                        } else if (0 == cached.get(i).getState()) {
                            TV_device_alarm_trigger_auto.setSelected(false);
                            TV_device_alarm_trigger_manual.setSelected(false);
                            TV_device_alarm_trigger_off.setSelected(true);
                        }
                        TV_device_alarm_trigger_auto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The selection changes at once, before the device replies, and a
                                // failed set reverts it.
                                TV_device_alarm_trigger_auto.setSelected(true);
                                TV_device_alarm_trigger_manual.setSelected(false);
                                TV_device_alarm_trigger_off.setSelected(false);
                                // This row's buttons, together with the index that setTriggerMode
                                // stores, tell onSetTriggerMode which row to restore.
                                currentTriggerViews = triggerViews;
                                setTriggerMode(position, 2);
                            }
                        });
                        TV_device_alarm_trigger_manual.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TV_device_alarm_trigger_auto.setSelected(false);
                                TV_device_alarm_trigger_manual.setSelected(true);
                                TV_device_alarm_trigger_off.setSelected(false);
                                currentTriggerViews = triggerViews;
                                setTriggerMode(position, 1);
                            }
                        });
                        TV_device_alarm_trigger_off.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TV_device_alarm_trigger_auto.setSelected(false);
                                TV_device_alarm_trigger_manual.setSelected(false);
                                TV_device_alarm_trigger_off.setSelected(true);
                                currentTriggerViews = triggerViews;
                                setTriggerMode(position, 0);
                            }
                        });

                        if (null != alarmLayout) {
                            alarmLayout.addView(relativeLayout);
                        }
                    }
                }
            }
        } else {
            String msg = ErrorMessageUtils.getErrorMessage(result == -2147483623 ? result : 20003, context);
            showErrorDialog(msg, true);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLightTheme(boolean lightTheme) {
        this.lightTheme = lightTheme;
    }

    /**
     * Returns false without a window when there is no context. Otherwise the popup is built and
     * shown first; a null deviceInfo then returns false with the empty popup still open and no
     * query sent.
     */
    public boolean show(View parent, int width, int height, int x, int y) {
        if (null == context) {
            return false;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.alarm_list, null);
        alarmLayout = (LinearLayout) rootView.findViewById(R.id.alarm_layout);
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.alarm_out_contain);
        TextView titleView = (TextView) rootView.findViewById(R.id.alarm_out_title);

        if (lightTheme) {
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.white));
            // The light theme uses a fixed title colour, and all other colours come from
            // resources.
            titleView.setTextColor(Color.parseColor("#637080"));
            titleView.setBackgroundColor(context.getResources().getColor(R.color.play_module_lc_bg_color));
        } else {
            scrollView.setBackgroundColor(context.getResources().getColor(R.color.color_half_transparent));
            titleView.setTextColor(context.getResources().getColor(R.color.white));
            titleView.setBackgroundColor(context.getResources().getColor(R.color.color_half_transparent));
        }

        popupWindow = new PopupWindow(rootView, width, height);
        // The popup is given a background and focus so that the back key and touches outside it
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(parent, x, y);
        // Set after showing, this listener fires for every later dismissal, whether by touch, by
        // dismiss() or after an empty query result.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != listener) {
                    listener.onDismiss();
                }
            }
        });
        if (deviceInfo == null) {
            return false;
        }
        // Trigger modes are asked for first; the answer reaches onGetTriggerMode, which may fall
        // back to alarm states.
        DeviceAlarmManager.getInstance().queryTriggerModes(deviceInfo);
        return true;
    }

    /**
     * Results that arrive after the popup has closed are dropped.
     */
    @Override
    public void onSetAlarmState(int result, ALARM_CONTROL[] outs) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }

        // On failure the edited array is rebuilt from the confirmed one, and the icon stays as it
        // was.
        if (result != 0) {
            Toast.makeText(context, ErrorMessageUtils.getErrorMessage(20004, context), Toast.LENGTH_SHORT).show();
            for (int i = 0; i < originalAlarmControls.length; i ++) {
                alarmControls[i] = SerializationUtils.deepCopy(originalAlarmControls[i]);
            }
        } else {
            // On success the icon is flipped from its tag rather than read from outs, and then the
            // edited states become the confirmed ones.
            switch ((int)currentSwitchView.getTag()) {
                case R.drawable.common_body_switchon_n:
                    currentSwitchView.setTag(R.drawable.common_body_switchoff_n);
                    currentSwitchView.setImageResource(R.drawable.common_body_switchoff_n);
                    break;

                case R.drawable.common_body_switchoff_n:
                    currentSwitchView.setTag(R.drawable.common_body_switchon_n);
                    currentSwitchView.setImageResource(R.drawable.common_body_switchon_n);
                    break;
            }
            for (int i = 0; i < alarmControls.length; i ++) {
                originalAlarmControls[i] = SerializationUtils.deepCopy(alarmControls[i]);
            }
        }
    }

    /**
     * Ignored once the popup is closed, as in onSetAlarmState.
     */
    @Override
    public void onSetTriggerMode(int result, TRIGGER_MODE_CONTROL[] outs) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }

        if (result != 0) {
            Toast.makeText(context, ErrorMessageUtils.getErrorMessage(20004, context), Toast.LENGTH_SHORT).show();
            // The row goes back to the mode confirmed before the request, read before outs replaces it.
            if (null != currentTriggerViews) {
                selectTriggerMode(currentTriggerViews, originalTriggerControls[currentTriggerIndex].mode);
            }
            // After a failure both arrays are replaced by copies of the controls the device
            // returned, looping over the length of the confirmed array.
            for (int i= 0; i < originalTriggerControls.length; i++) {
                originalTriggerControls[i] = SerializationUtils.deepCopy(outs[i]);
                triggerControls[i] = SerializationUtils.deepCopy(outs[i]);
            }
        } else {
            // On success the sent modes become the confirmed ones; the buttons already show the
            // new choice.
            for (int i = 0; i < triggerControls.length; i ++) {
                originalTriggerControls[i] = SerializationUtils.deepCopy(triggerControls[i]);
            }
        }

    }

    /**
     * Box and light channel results are not used by this popup.
     */
    @Override
    public void onGetBoxChannels(int reuslt, ArrayList<BoxChannel> channels) {
    }

    @Override
    public void onGetLightChannels(int result, ArrayList<LightChannel> channels) {
    }

    /**
     * onResponse marks the arrival of the first query result, error or not; onDismiss marks the
     * popup closing.
     */
    public interface Listener {
        void onResponse();
        void onDismiss();
    }
}
