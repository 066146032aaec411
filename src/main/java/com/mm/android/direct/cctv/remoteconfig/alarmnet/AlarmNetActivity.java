/*
 * Shows and edits the network alarm-input settings of one device, starting from a configuration
 * object passed in the launching intent. onCreate reads the intent, builds the alarm-in, alarm-out
 * and channel name lists, and posts messages that render the configuration once the views are
 * bound. Each row opens a chooser or delay screen under its own request code, and onActivityResult
 * writes the returned value straight into alarmConfig. Saving copies the switch tags into
 * alarmConfig and hands it to NetAlarmManager, whose query and write results come back through the
 * Listener callbacks. A disconnect broadcast shows a closing dialog, deferred until resume if the
 * screen is paused.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmnet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.a.b.netalarm.NetAlarmManager;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmNetActivity extends BaseActivity implements NetAlarmManager.Listener {
    // 多报警输入口
    private boolean multipleAlarmIn = true;

    /**
     * Index into alarmInNames of the alarm input whose configuration is shown; -1 is turned into 0
     * before rendering.
     */
    private int channelNum = 0;
    /**
     * Alarm-in port chosen under request 110, shown one-based, so 0 displays as " 01".
     */
    private int alarmInIndex = 0;
    private Integer alarmInCount = 0;
    private Integer alarmOutCount = 0;
    /**
     * Starts from the intent extra, but loadConfig and onQueryResult clear it when the handler's
     * abFlashEn is false; it is never set back to true.
     */
    private boolean flashLightEnabled = true;
    /**
     * Set by the receiver when a disconnect arrives while paused, and consumed by onResume. It is
     * guarded by stateLock together with activityState.
     */
    private boolean disconnected = false;
    /**
     * Monitor shared by onPause, onResume and DisconnectReceiver so that the pause state and the
     * deferred-disconnect flag change together.
     */
    private byte[] stateLock = new byte[1];
    private DisconnectReceiver disconnectReceiver;
    private DeviceInfo deviceInfo;
    private String[] alarmInNames;
    private String[] alarmOutNames;
    private String[] channelNames;
    private ActivityState activityState;
    /**
     * Opened in initData and closed in release; nothing else in this class reads it.
     */
    private DeviceDatabase configHolder;
    private int deviceId;
    private int dvrType;
    // layout
    private TextView alarmChannelText;
    private ImageView startupSwitch;
    private ImageView detailSwitch;
    private TextView alarmInText;
    private TextView detectText;
    private TextView alarmDejitterText;
    private ImageView alarmSensorSwitch;
    private ImageView flashLightSwitch;
    private TextView flashLightDelayText;
    private ImageView recordSwitch;
    private TextView recordDelayText;
    private TextView recordChannelText;
    private ImageView alarmOutSwitch;
    private TextView alarmOutDelayText;
    private TextView alarmOutChannelText;
    private ImageView snapSwitch;
    private TextView snapChannelText;
    private View alarmChannelLayout;
    private View startupLayout;
    private View detailLayout;
    private View detailParent;
    private View alarmInLayout;
    private View detectLayout;
    private View alarmDejitterLayout;
    private View alarmSensorLayout;
    private View flashLightLayout;
    private View flashLightDelayLayout;
    private View recordLayout;
    private View recordDelayLayout;
    private View recordChannelLayout;
    private View alarmOutLayout;
    private View alarmOutDelayLayout;
    private View alarmOutChannelLayout;
    private View snapLayout;
    private View snapChannelChooseLayout;
    private Animation pushTopInAnim;
    private Animation pushTopOutAnim;
    /**
     * Built on the thread that constructs the activity, so both messages run on the main thread
     * after onCreate has returned. By then initViews has bound the views that showConfig and
     * hideUnusedViews touch. 101 hides rows, and 100 renders the config with arg1 as the alarm
     * channel index and arg2 as the alarm-in port.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 101:
                    hideUnusedViews();
                    break;
                case 100:
                    showConfig(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };
    // 报警布防时间段配置
    private CFG_NETALARMIN_INFO alarmConfig;

    /**
     * Reads everything the screen needs from the launching intent. The "alamrNetInfo" extra must
     * be present, because its nChannelID is read at once. It runs before setContentView, so it
     * touches no views except inside the animation callback.
     */
    private void initData() {
        CommonUtils3.initAppConfig(this);

        configHolder = new DeviceDatabase();
        flashLightEnabled = getIntent().getBooleanExtra("flashLightInfo", true);
        deviceId = getIntent().getIntExtra("deviceId", -1);
        dvrType = getIntent().getIntExtra("dvrType", 0);
        alarmInCount = getIntent().getIntExtra("alarmInCount", 0);
        alarmOutCount = getIntent().getIntExtra("alarmOutCount", 0);
        alarmConfig = (CFG_NETALARMIN_INFO) getIntent().getSerializableExtra("alamrNetInfo");
        channelNum = alarmConfig.nChannelID;
        deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);

        // init animation
        pushTopInAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
        pushTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
        pushTopOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The slide-out animation cannot hide the panel itself, so the panel is set to GONE
            // only when it ends. This keeps it visible while it slides away.
            public void onAnimationEnd(Animation animation) {
                detailParent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pushes every field of alarmConfig and its event handler into the bound views, including the
     * switch tags that saveConfig later reads back. queryChannelNo indexes alarmInNames, so it
     * must be within 0 to alarmInCount - 1.
     */
    private void showConfig(int queryChannelNo, int alarmInPort) {
        CFG_ALARM_MSG_HANDLE handle = alarmConfig.stuEventHandler;
        // set alarm channel
        alarmChannelText.setText(alarmInNames[queryChannelNo]);

        // set bEnable
        setSwitchState(startupSwitch, alarmConfig.bEnable);

        // set alarm in
        alarmInText.setText(getString(R.string.remote_alarm_in)
                + String.format(Locale.US, " %02d", alarmInPort + 1));

        // set detect
        final String second = getString(R.string.remote_second);
        detectText.setText("");
        // A latch of 10 shows as "10" followed by the localized seconds suffix; the same pattern
        // is used for every delay row below.
        alarmDejitterText.setText(String.valueOf(handle.nEventLatch) + second);

        // set sensor
        boolean isNo = alarmConfig.nAlarmType == 1;
        setSwitchState(alarmSensorSwitch, isNo);

        if (flashLightEnabled) {
            // set bEnable
            setSwitchState(flashLightSwitch, handle.bFlashEnable);

            // set delay
            flashLightDelayText.setText(handle.nFlashLatch + second);
        } else {
            // hide flashlight layouts
            flashLightLayout.setVisibility(View.GONE);
            flashLightDelayLayout.setVisibility(View.GONE);
        }

        // set record switch
        setSwitchState(recordSwitch, handle.bRecordEnable);

        // set record delay
        recordDelayText.setText(handle.nRecordLatch + second);

        // show record channel
        showRecordChannels(CommonUtils2.bitmapToIndices(handle.dwRecordMask));

        // set alarm out switch
        setSwitchState(alarmOutSwitch, handle.bAlarmOutEn);

        // set alarm out delay
        alarmOutDelayText.setText(handle.nAlarmOutLatch + second);

        // show alarm out channel
        showAlarmOutChannels(CommonUtils2.bitmapToIndices(handle.dwAlarmOutMask));

        // show snap channel
        showSnapChannels(CommonUtils2.bitmapToIndices(handle.dwSnapshot));

        // snapshot enable
        setSwitchState(snapSwitch, handle.bSnapshotEn);
    }

    /**
     * Starts DelaySettingActivity with the current value and its allowed range. The request code
     * later tells onActivityResult which latch field receives the returned "delay" extra.
     */
    private void openDelaySettings(int request, int delay, int min, int max, String title) {
        Intent intent = new Intent();
        intent.setClass(this, DelaySettingActivity.class);
        intent.putExtra("delay", delay);
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        intent.putExtra("configTitle", title);
        startActivityForResult(intent, request);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    // 如果不存在，则从设备中查询
    // 查询后显示到界面
    private void loadConfig(int queryChannelNum, int alarmInPort, boolean checkCache) {
        if (!checkCache) {
            this.showProgress(R.string.common_msg_wait, false);
            NetAlarmManager.getInstance().startQuery(deviceInfo, queryChannelNum);
        } else {
            if (!alarmConfig.stuEventHandler.abFlashEn) {
                flashLightEnabled = false;
            }

            Message msg = new Message();
            // -1 is mapped to port 0 so alarmInNames is never indexed with -1.
            queryChannelNum = queryChannelNum == -1 ? 0 : queryChannelNum;
            msg.what = 100;
            msg.arg1 = queryChannelNum;
            msg.arg2 = alarmInPort;
            messageHandler.sendMessage(msg);
        }
    }

    // 点击时对状态进行反转
    private void toggleSwitch(ImageView imageView) {
        boolean on = false;
        if (imageView.getTag().equals("off")) {
            on = true;
            imageView.setTag("on");
        } else {
            imageView.setTag("off");
            on = false;
        }
        imageView.setSelected(on);
    }

    /**
     * Sets the tag and selected state together from a config boolean, so later toggles and
     * saveConfig see the same state the user sees.
     */
    private void setSwitchState(ImageView imageView, boolean on) {
        if (on) {
            imageView.setTag("on");
        } else {
            imageView.setTag("off");
            on = false;
        }
        imageView.setSelected(on);
    }

    /**
     * Parses one entry in the format openDetectActivity writes, "mask HH:MM:SS-HH:MM:SS". For
     * example, "1 08:00:00-17:30:00" gives mask 1, begin 8:0:0 and end 17:30:0. Missing parts
     * throw array or number-format exceptions.
     */
    private void parseTimeSection(String timeSection, CFG_TIME_SECTION time) {
        String[] sections = timeSection.split(" ");
        time.dwRecordMask = Integer.parseInt(sections[0]);
        sections = sections[1].split("-");
        String[] times = sections[0].split(":");
        String[] timee = sections[1].split(":");
        time.nBeginHour = Integer.parseInt(times[0]);
        time.nBeginMin = Integer.parseInt(times[1]);
        time.nBeginSec = Integer.parseInt(times[2]);
        time.nEndHour = Integer.parseInt(timee[0]);
        time.nEndMin = Integer.parseInt(timee[1]);
        time.nEndSec = Integer.parseInt(timee[2]);
    }

    /**
     * Writes back the 42 entries returned by DetectShowActivity, covering 7 days of 6 sections
     * each, into the existing CFG_TIME_SECTION objects. Entry day*6+index fills time[day][index],
     * so day 2, section 3 comes from entry 15. The list must hold at least 42 entries.
     */
    private void applyTimeSections(ArrayList<String> timeSection) {
        CFG_TIME_SECTION[][] time = alarmConfig.stuTimeSection;
        for (int day = 0; day < 7; day++) {
            for (int index = 0; index < 6; index++) {
                this.parseTimeSection(timeSection.get(day * 6 + index),
                        time[day][index]);
            }
        }
    }

    // 显示录像通道信息，跳过超出范围的通道
    private void showRecordChannels(int[] indicis) {
        // Names are joined with a trailing space, so channels 0 and 2 give "name0 name2 ".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < indicis.length; i++) {
            int index = indicis[i];
            if (index < channelNames.length) {
                sb.append(channelNames[index] + " ");
            }
        }
        recordChannelText.setText(sb.toString());
    }

    /**
     * Binds every row, wires its click handler, and hides the dejitter and sensor rows. It runs
     * after loadData, because the snapshot-chooser check below depends on the channelNames built
     * there.
     */
    private void initViews() {
        ((TextView) this.findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_network);
        ImageView imageView = (ImageView) this.findViewById(R.id.title_left_image);
        imageView.setBackgroundResource(R.drawable.title_btn_back);

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Back and the hardware back key share exitActivity, which releases resources
                // before finishing.
                exitActivity();
            }
        });

        imageView = (ImageView) findViewById(R.id.title_right_image);
        imageView.setBackgroundResource(R.drawable.title_save_btn);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveConfig();
            }
        });

        // set channel name
        alarmChannelText = (TextView) this.findViewById(R.id.alarm_channel);
        alarmChannelLayout = this.findViewById(R.id.alarm_channel_layout);
        alarmChannelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openChannelChooser(108);
            }
        });

        // 设置启用开关
        startupSwitch = (ImageView) this.findViewById(R.id.alarm_startup);
        startupLayout = this.findViewById(R.id.alarm_startup_layout);
        startupLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleSwitch(startupSwitch);
            }
        });

        detailSwitch = (ImageView) this.findViewById(R.id.alarm_detail);
        detailLayout = this.findViewById(R.id.alarm_detail_layout);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleDetailPanel();
            }
        });

        detailParent = this.findViewById(R.id.alarm_detail_parent);

        alarmInText = (TextView) this.findViewById(R.id.alarm_in);
        alarmInLayout = this.findViewById(R.id.alarm_in_layout);
        alarmInLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openChannelChooser(110);
            }
        });

        // set detect
        detectText = (TextView) this.findViewById(R.id.alarm_detect);
        detectLayout = this.findViewById(R.id.alarm_detect_layout);
        detectLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openDetectActivity();
            }
        });
        // The detect row gets a fixed colour background, unlike the other rows.
        detectLayout.setBackgroundResource(R.color.colour_title_background_n);

        // set deJitter
        alarmDejitterText = (TextView) this.findViewById(R.id.alarm_dejitter);
        alarmDejitterLayout = this.findViewById(R.id.alarm_dejitter_layout);
        alarmDejitterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dejitter range is 0 to 600, narrowed to 0 to 100 when dvrType is 20.
                int maxVal = 600;
                if (20 == dvrType) {
                    maxVal = 100;
                }
                int delay = alarmConfig.stuEventHandler.nEventLatch;
                openDelaySettings(103, delay, 0, maxVal,
                        getString(R.string.remote_dejitter));
            }
        });
        // The dejitter row stays hidden, so its handler and request 103 cannot be reached from
        // this screen.
        alarmDejitterLayout.setVisibility(View.GONE);

        // set sensor
        alarmSensorSwitch = (ImageView) this.findViewById(R.id.alarm_sensor);
        alarmSensorLayout = this.findViewById(R.id.alarm_sensor_layout);
        alarmSensorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleSwitch(alarmSensorSwitch);
            }
        });
        // The sensor row is hidden too. saveConfig still reads this switch's tag, which showConfig
        // set from nAlarmType.
        alarmSensorLayout.setVisibility(View.GONE);

        // set flashlight switch
        flashLightSwitch = (ImageView) this.findViewById(R.id.alarm_flash_light);
        flashLightLayout = this.findViewById(R.id.alarm_flashlight_layout);
        flashLightLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleSwitch(flashLightSwitch);
            }
        });

        // set flash light delay
        flashLightDelayText = (TextView) this.findViewById(R.id.alarm_flashlight_delay);
        flashLightDelayLayout = this.findViewById(R.id.alarm_flashlight_delay_layout);
        flashLightDelayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int delay = alarmConfig.stuEventHandler.nFlashLatch;
                // The flashlight and record delays allow 10 to 300, while the alarm-out delay
                // below allows 0 to 300.
                openDelaySettings(104, delay, 10, 300,
                        getString(R.string.remote_delay));
            }
        });

        // set record switch
        recordSwitch = (ImageView) this.findViewById(R.id.alarm_record);
        recordLayout = this.findViewById(R.id.alarm_record_layout);
        recordLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleSwitch(recordSwitch);
            }
        });

        // set record delay
        recordDelayText = (TextView) this.findViewById(R.id.alarm_record_delay);
        recordDelayLayout = this.findViewById(R.id.alarm_record_delay_layout);
        recordDelayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int delay = alarmConfig.stuEventHandler.nRecordLatch;
                openDelaySettings(105, delay, 10, 300,
                        getString(R.string.remote_delay));
            }
        });

        // set record channel
        recordChannelText = (TextView) this.findViewById(R.id.alarm_record_channel);
        recordChannelLayout = this.findViewById(R.id.alarm_record_channel_layout);
        recordChannelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openChannelChooser(109);
            }
        });

        // set alarm out switch
        alarmOutSwitch = (ImageView) this.findViewById(R.id.alarm_alarmout);
        alarmOutLayout = this.findViewById(R.id.alarm_alarmout_layout);
        alarmOutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleSwitch(alarmOutSwitch);
            }
        });

        // set delay for alarm out
        alarmOutDelayText = (TextView) this.findViewById(R.id.alarm_alarmout_delay);
        alarmOutDelayLayout = this.findViewById(R.id.alarm_alarmout_delay_layout);
        alarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int delay = alarmConfig.stuEventHandler.nAlarmOutLatch;
                openDelaySettings(106, delay, 0, 300,
                        getString(R.string.remote_delay));
            }
        });

        // set alarm out channel
        alarmOutChannelText = (TextView) this.findViewById(R.id.alarm_alarmout_channel);
        alarmOutChannelLayout = this.findViewById(R.id.alarm_alarmout_channel_layout);
        alarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openChannelChooser(111);
            }
        });

        // set snapshot
        // snapshot switcher
        snapSwitch = (ImageView) this.findViewById(R.id.alarm_alarmout_snap);
        // snapshot channel names
        snapChannelText = (TextView) this.findViewById(R.id.snap_channel);
        // snapshot container
        snapLayout = this.findViewById(R.id.alarm_alarmout_snap_layout);
        snapLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleSwitch(snapSwitch);
            }
        });
        // snapshot channel chooser
        snapChannelChooseLayout = this.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelChooseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openChannelChooser(112);
            }
        });

        // With a single channel there is nothing to choose, so the snapshot chooser row is hidden.
        // When channelNames is null, because the device lookup failed, the row stays visible.
        if (channelNames != null && channelNames.length == 1) {
            snapChannelChooseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Can be called from the receiver or onResume; it posts to the UI thread and skips the dialog
     * if the activity is already finishing. The dialog cannot be cancelled, so the confirm button
     * is the only way out. When doFinish is set, that button exits the screen. Any exception
     * thrown while building or showing the dialog is printed and swallowed.
     */
    private void showMessageDialog(final int stringResId, final boolean doFinish) {
        runOnUiThread(new Runnable() {
            public void run() {
                // 页面正在关闭时不显示消息框
                if (isFinishing()) {
                    return;
                }

                try {
                    new CommonAlertDialog.Builder(AlarmNetActivity.this)
                            .setMessage(stringResId)
                            .setCancelable(false)
                            .setPositiveButton(
                                    R.string.common_confirm,
                                    new CommonAlertDialog.OnAlertButtonClickListener() {
                                        public void onClick(CommonAlertDialog arg0, int arg1) {
                                            if (doFinish) {
                                                exitActivity();
                                            }
                                        }
                                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like showRecordChannels, dropping indices past the end of channelNames.
     */
    private void showSnapChannels(int[] indis) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < indis.length; i++) {
            int index = indis[i];
            if (index < channelNames.length) {
                sb.append(channelNames[index] + " ");
            }
        }
        snapChannelText.setText(sb.toString());
    }

    /**
     * Runs from message 101, after loadData has set multipleAlarmIn. With one alarm input or none,
     * it hides the alarm channel, record channel and alarm-out channel choosers. The record delay
     * row then becomes the last visible row of its group and takes the last-item background.
     */
    private void hideUnusedViews() {
        // hide alarm in layout
        // hide record channel layout
        // hide alarm out channel layout
        if (!multipleAlarmIn) {
            alarmChannelLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
            alarmOutChannelLayout.setVisibility(View.GONE);
        }
    }

    // 构建报警输入通道名
    private void buildAlarmInNames(int alarmInCount) {
        String preFix = getString(R.string.remote_alarm_in);
        alarmInNames = new String[alarmInCount];
        for (int i = 0; i < alarmInCount; i++) {
            alarmInNames[i] = (preFix + String.format(Locale.US, " %02d", i + 1));
        }
    }

    // 显示报警输出通道，名称未构建时先根据传入的端口构建
    private void showAlarmOutChannels(int[] alarmOutPorts) {
        // Names are normally built in loadData; this builds them from the ports given here only if
        // that did not happen. If there are still none, because the port list was empty, the row
        // text is left unchanged.
        if (alarmOutNames == null)
            this.buildAlarmOutNames(alarmOutPorts);
        if (alarmOutNames == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < alarmOutPorts.length; i++) {
            int index = alarmOutPorts[i];
            if (index < alarmOutNames.length) {
                sb.append(alarmOutNames[index] + " ");
            }
        }

        alarmOutChannelText.setText(sb.toString());
    }

    /**
     * Uses the detail switch tag as the panel state. Opening makes the panel visible before
     * sliding it in, and closing only starts the slide-out; the animation listener set in initData
     * hides the panel afterwards.
     */
    private void toggleDetailPanel() {
        if (detailSwitch.getTag().equals("off")) {
            detailSwitch.setTag("on");
            detailSwitch.setSelected(true);
            detailParent.setVisibility(View.VISIBLE);
            detailParent.startAnimation(pushTopInAnim);
        } else {
            detailSwitch.setTag("off");
            detailSwitch.setSelected(false);
            detailParent.startAnimation(pushTopOutAnim);
        }
    }

    /**
     * Starts ChannelChooseActivity with the current selection and the names to choose from, keyed
     * by request code. Codes 108 and 110 pick one alarm input (type 100). Codes 109 and 112 pick
     * video channels, and 111 picks alarm outputs, each preselected from its mask. For any other
     * code both extras are null.
     */
    private void openChannelChooser(int request) {
        Intent intent = new Intent();
        int[] usedIndices = null;
        String[] allUsefulChannels = null;

        CFG_ALARM_MSG_HANDLE handler = alarmConfig.stuEventHandler;
        switch (request) {
            case 108:
                intent.putExtra("type", 100);
                usedIndices = new int[]{channelNum};
                allUsefulChannels = alarmInNames;
                break;
            case 110:
                intent.putExtra("type", 100);
                usedIndices = new int[]{alarmInIndex};
                allUsefulChannels = alarmInNames;
                break;
            case 109:
                // 应该显示当前已经选择的录像通道
                usedIndices = CommonUtils2.bitmapToIndices(handler.dwRecordMask);
                allUsefulChannels = channelNames;
                break;
            case 111:
                // 应该显示当前已经选择的报警输出通道
                usedIndices = CommonUtils2.bitmapToIndices(handler.dwAlarmOutMask);
                allUsefulChannels = alarmOutNames;
                break;
            case 112:
                // 应该显示当前已经选择的抓拍通道
                usedIndices = CommonUtils2.bitmapToIndices(handler.dwSnapshot);
                allUsefulChannels = channelNames;
                break;
            default:
                break;
        }
        intent.putExtra("usefulChannel", usedIndices);
        intent.putExtra("channelNames", allUsefulChannels);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, request);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Labels use the port values themselves, not their positions, so loadData's ports 1 to 3 give
     * " 01", " 02" and " 03". An empty port array leaves alarmOutNames as it was.
     */
    private void buildAlarmOutNames(int[] alarmOutPorts) {
        int alarmOutCount = alarmOutPorts.length;
        if (alarmOutCount > 0) {
            String preFix = getString(R.string.fun_alarm_out);
            alarmOutNames = new String[alarmOutCount];
            for (int i = 0; i < alarmOutCount; i++) {
                String channel = String.format(Locale.US, " %02d", alarmOutPorts[i]);
                alarmOutNames[i] = (preFix + channel);
            }
        }
    }

    /**
     * Flattens the 7×6 time-section table into 42 strings, day-major, in the format
     * parseTimeSection reads. The edited list comes back under request 102.
     */
    private void openDetectActivity() {
        ArrayList<String> timeSections = new ArrayList<String>();

        CFG_TIME_SECTION[][] cts = alarmConfig.stuTimeSection;
        for (int day = 0; day < 7; day++) {
            for (int index = 0; index < 6; index++) {
                String info = String.format(
                        Locale.US,
                        "%d %02d:%02d:%02d-%02d:%02d:%02d",
                        cts[day][index].dwRecordMask,
                        cts[day][index].nBeginHour,
                        cts[day][index].nBeginMin,
                        cts[day][index].nBeginSec,
                        cts[day][index].nEndHour,
                        cts[day][index].nEndMin,
                        cts[day][index].nEndSec);
                timeSections.add(info);
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, DetectShowActivity.class);
        intent.putStringArrayListExtra("time", timeSections);
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Must run before initViews, which reads channelNames, and after initData, which sets
     * deviceInfo and the counts. If the device lookup failed, it reports a connection timeout and
     * returns before any names exist.
     */
    private void loadData() {
        if (deviceInfo == null) {
            this.onSpeedChanged(R.string.common_msg_connect_timeout);
            return;
        }

        // Set before message 101 is posted, so hideUnusedViews sees the final value when it runs.
        multipleAlarmIn = alarmInCount > 1;
        messageHandler.sendEmptyMessage(101);

        // Alarm-out ports are numbered from 1, so a count of 2 gives {1, 2}.
        int[] alarmOutPorts = new int[alarmOutCount];
        for (int i = 0; i < alarmOutCount; i++) {
            alarmOutPorts[i] = i + 1;
        }
        buildAlarmInNames(alarmInCount);
        buildAlarmOutNames(alarmOutPorts);
        channelNames = ChannelDao2.getInstance().getNormalChannelNames(deviceId)
                .toArray(new String[0]);

        // show the config passed in
        loadConfig(channelNum, 0, true);
    }

    /**
     * Only the switch states are copied here. Delays, masks and time sections were already written
     * into alarmConfig as each sub-screen returned. The progress dialog opened here is dismissed
     * in onWriteResult.
     */
    private void saveConfig() {
        showProgress(R.string.common_msg_wait, false);
        CFG_ALARM_MSG_HANDLE handler = alarmConfig.stuEventHandler;

        // 从界面获取数据并设置到alarmConfig
        // bEnable
        alarmConfig.bEnable = startupSwitch.getTag().equals("on");

        // set sensor
        boolean isNo = alarmSensorSwitch.getTag().equals("on");
        alarmConfig.nAlarmType = isNo ? 1 : 0;

        // flashlight enable
        handler.bFlashEnable = flashLightSwitch.getTag().equals("on");

        // record enable
        handler.bRecordEnable = recordSwitch.getTag().equals("on");

        // alarm out enable
        handler.bAlarmOutEn = alarmOutSwitch.getTag().equals("on");

        // snap
        handler.bSnapshotEn = snapSwitch.getTag().equals("on");

        NetAlarmManager.getInstance().startWrite(deviceInfo, channelNum, alarmConfig);
    }

    private void cleanup() {

    }

    /**
     * Reached from both exitActivity and onDestroy, so each step must tolerate a second call. The
     * receiver step does, by clearing its field.
     */
    private void release() {
        configHolder.close();
        cleanup();
        unregisterDisconnectReceiver();
    }

    private void exitActivity() {
        release();
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the field is nulled to make later calls no-ops. The receiver itself also calls this after
     * its first broadcast.
     */
    private void unregisterDisconnectReceiver() {
        if (disconnectReceiver != null) {
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }

    @Override
    public void onQueryResult(int resultCode, LoginHandle handle, Integer param, Integer channelNum, CFG_NETALARMIN_INFO cfg) {
        dismissProgress();

        if (resultCode == 0) {
            alarmConfig = cfg;
            if (!alarmConfig.stuEventHandler.abFlashEn) {
                flashLightEnabled = false;
            }

            Message msg = new Message();
            if (this.channelNum == -1) {
                this.channelNum = 0;
            }
            msg.what = 100;
            msg.arg1 = this.channelNum;
            msg.arg2 = this.alarmInIndex;
            messageHandler.sendMessage(msg);
        } else {
            this.onSpeedChanged(R.string.common_msg_get_cfg_failed);
        }
    }

    @Override
    public void onWriteResult(int resultCode) {
        this.dismissProgress();
        this.onSpeedChanged(resultCode == 0 ? R.string.common_msg_save_cfg_success : R.string.common_msg_save_cfg_failed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        String zeroSecond = getString(R.string.remote_second);
        int delay = 0;
        if (null != data) {
            delay = data.getIntExtra("delay", 0);
        }
        CFG_ALARM_MSG_HANDLE handler = alarmConfig.stuEventHandler;
        switch (requestCode) {
            case 108:
                if (data != null) {
                    // Choosing another alarm channel discards the local config and queries the
                    // device for that channel, with rendering done in onQueryResult.
                    channelNum = data.getIntExtra("channelNum", 0);
                    loadConfig(channelNum, alarmInIndex, false);
                }
                break;
            case 110:
                if (data != null) {
                    int alarmInSelected = data.getIntExtra("channelNum", 0);
                    // Only the displayed port changes; showConfig re-renders from the current
                    // alarmConfig without a device query.
                    alarmInText.setText(alarmInNames[alarmInSelected]);
                    alarmInIndex = alarmInSelected;
                    showConfig(channelNum, alarmInIndex);
                }
                break;
            case 102:
                if (data != null) {
                    ArrayList<String> timeSection = data.getStringArrayListExtra("time");
                    applyTimeSections(timeSection);
                }
                break;
            case 103:
                alarmDejitterText.setText(delay + zeroSecond);
                handler.nEventLatch = delay;
                break;
            case 104:
                flashLightDelayText.setText(delay + zeroSecond);
                handler.nFlashLatch = delay;
                break;
            case 109:
                if (data != null) {
                    int[] indices = data.getIntArrayExtra("usefulChannel");
                    // The chosen indices are folded back into the mask by CommonUtils2, which also
                    // takes the old mask. The matching ab flag is set only when at least one
                    // channel was chosen, and is never cleared here.
                    handler.dwRecordMask = CommonUtils2.indicesToBitmap(indices, handler.dwRecordMask);
                    if (indices.length > 0) {
                        handler.abRecordMask = true;
                    }
                    showRecordChannels(indices);
                }
                break;
            case 105:
                recordDelayText.setText(delay + zeroSecond);
                handler.nRecordLatch = delay;
                break;
            case 111:
                if (data != null) {
                    int[] indices = data.getIntArrayExtra("usefulChannel");
                    handler.dwAlarmOutMask = CommonUtils2.indicesToBitmap(indices, handler.dwAlarmOutMask);
                    if (indices.length > 0) {
                        handler.abAlarmOutMask = true;
                    }
                    // alarmOutNames already exists by this point, so showAlarmOutChannels only
                    // maps the indices to names.
                    showAlarmOutChannels(indices);
                }
                break;
            case 106:
                alarmOutDelayText.setText(delay + zeroSecond);
                handler.nAlarmOutLatch = delay;
                break;
            case 112:
                if (data != null) {
                    int[] indices = data.getIntArrayExtra("usefulChannel");
                    handler.dwSnapshot = CommonUtils2.indicesToBitmap(indices, handler.dwSnapshot);
                    if (indices.length > 0) {
                        handler.abSnapshot = true;
                    }
                    showSnapChannels(indices);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initData loads the intent config, loadData builds names and posts the
        // render messages, and initViews binds the views before those messages run.
        super.onCreate(savedInstanceState);
        this.initData();
        this.setContentView(R.layout.alarm_motion_config);
        this.loadData();
        this.initViews();
        // config disconnectReceiver
        IntentFilter filter = new IntentFilter();
        // Broadcasts with the "disconnect" action reach DisconnectReceiver; it is unregistered in
        // release or after its first broadcast.
        filter.addAction("disconnect");
        disconnectReceiver = new DisconnectReceiver();
        registerReceiver(disconnectReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // release has already run if the screen was left through exitActivity; the null check in
        // unregisterDisconnectReceiver makes the second call harmless.
        this.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that resources are released and the reverse transition
        // plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Recorded under the lock so a disconnect arriving now is deferred rather than shown to a
        // paused screen.
        synchronized (stateLock) {
            activityState = ActivityState.Pause;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A disconnect that arrived while paused is reported here once, and the flag is cleared so
        // it is not shown again.
        synchronized (stateLock) {
            activityState = ActivityState.Resume;
            if (disconnected) {
                disconnected = false;
                showMessageDialog(R.string.dev_state_disconnected, true);
            }
        }
        // The listener is registered on every resume so that query and write results reach this
        // activity.
        NetAlarmManager.getInstance().setListener(this);
        super.onResume();
    }

    private enum ActivityState {Pause, Resume}

    /**
     * Handles only the first "disconnect" broadcast and then unregisters itself. While paused it
     * only sets the flag, leaving onResume to show the dialog; otherwise it shows the dialog at
     * once, and confirming it exits the screen.
     */
    private class DisconnectReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("disconnect")) {
                synchronized (stateLock) {
                    // 当前处于暂停状态
                    if (activityState == ActivityState.Pause) {
                        disconnected = true;
                    } else {
                        showMessageDialog(R.string.dev_state_disconnected, true);
                    }
                }

                unregisterDisconnectReceiver();
            }
        }
    }
}
