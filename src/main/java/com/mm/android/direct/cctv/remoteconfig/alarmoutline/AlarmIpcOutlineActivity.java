/*
 * Shows and edits one alarm-handling configuration (a CFG_NET_MONITOR_ABORT_INFO) for a chosen
 * video channel and alarm input of one device. onCreate reads the starting config and counts from
 * the intent, builds the name arrays and posts a handler message that fills the switches, delays
 * and channel lists from netInfo. Picking another video channel queries that channel's config
 * through NetMonitorManager, and the reply arrives in onQueried. The chooser, delay and
 * time-section screens return through onActivityResult, which writes straight into netInfo.
 * saveConfig copies the switch tags into netInfo and sends it, with the reply in onSet. A
 * "disconnect" broadcast shows a dialog that ends the screen, and is held back while the activity
 * is paused.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmoutline;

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
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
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
import com.mm.netmonitor.NetMonitorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with NetMonitorManager in onResume, so query replies arrive in onQueried and
 * save replies in onSet.
 */
public class AlarmIpcOutlineActivity extends BaseActivity implements NetMonitorManager.MonitorListener {
    /**
     * Lifecycle phase that the disconnect receiver checks to decide whether its dialog can be
     * shown now or must wait for onResume.
     */
    private enum LifecycleState {
        Pause,
        Resume,
    }

    /**
     * Set to null once unregistered, so unregisterDisconnectReceiver can be called again from the
     * receiver, exitActivity and onDestroy without unregistering twice.
     */
    private DisconnectReceiver disconnectReceiver;
    /**
     * True when a disconnect came in while paused; onResume clears it and shows the dialog then.
     */
    private boolean pendingDisconnect = false;
    /**
     * Used only as the monitor guarding lifecycleState and pendingDisconnect.
     */
    private byte[] stateLock = new byte[1];
    /**
     * Null until the first onPause or onResume; the receiver treats null like Resume and shows the
     * dialog at once.
     */
    private LifecycleState lifecycleState;

    private TextView alarmInText;
    private TextView channelText;
    private View channelLayout;
    private DeviceDatabase resourceHelper;
    /**
     * Set by loadData from alarmInCount; when false, message 101 hides the per-channel rows.
     */
    private boolean hasMultipleAlarmIn = true;
    private ImageView startupSwitch;//启用开关
    private View startupLayout;
    private int deviceId;
    private String[] channelNames;
    private TextView detectText;
    private TextView alarmDejitterText;//去抖动
    private View alarmDejitterLayout;
    private ImageView alarmFlashSwitch;
    private TextView alarmFlashDelayText;
    private View alarmFlashLayout;
    private View alarmFlashDelayLayout;
    private ImageView alarmRecordSwitch;//录像启用开关
    private TextView alarmRecordDelayText;//录像延时
    private TextView alarmRecordChannelText;//录像的通道
    private View detectLayout;//时间区段
    private View alarmSensorLayout;
    private View alarmRecordLayout;//录像
    private View alarmRecordDelayLayout;//录像延时
    private View alarmRecordChannelLayout;//录像通道
    /**
     * Index into channelNames of the channel being edited, and the channel that saveConfig saves
     * to; a value of -1 is turned into 0 before it is used as an index.
     */
    private int chosenChannel = 0;
    private View detailLayout;
    private View detailParent;
    private ImageView detailSwitch;
    private ImageView alarmOutSwitch;//报警输出开关
    private TextView alarmOutDelayText;//报警输出延时
    private TextView alarmOutChannelText;//报警输出通道
    private View alarmOutLayout;
    private View alarmOutDelayLayout;//报警输出延时
    private View alarmOutChannelLayout;//报警输出通道
    /**
     * Index into alarmInNames of the alarm input whose label is shown; it changes only the label,
     * not the config that is queried or saved.
     */
    private int alarmInIndex = 0;
    private ImageView alarmSensorSwitch;
    private View alarmInLayout;//报警通道
    private String[] alarmInNames;
    /**
     * Built by loadData with one entry per alarm output, or lazily by showAlarmOutChannels when
     * loadData built none.
     */
    private String[] alarmOutNames;
    private ImageView snapSwitch;//抓拍
    private TextView snapChannelText;//抓拍通道
    private View snapLayout;//抓拍选项
    private View snapChannelLayout;//抓拍通道选项
    private int dvrType;//设备类型
    private Integer alarmInCount = 0;//报警输入数量
    private Integer alarmOutCount = 0;//报警输出数量
    /**
     * Starts from the intent and is cleared whenever a loaded config has abFlashEn false; once it
     * is false, updateAlarmInfo hides the flash rows.
     */
    private boolean hasFlashLight = true;

    private DeviceInfo deviceInfo;//设备的信息
    private Animation pushInAnimation;
    private Animation pushOutAnimation;
    /**
     * The config being edited, shared by all screens: onQueried replaces it, onActivityResult
     * writes into its event handler, and saveConfig sends it.
     */
    private CFG_NET_MONITOR_ABORT_INFO netInfo;

    /**
     * Messages are posted, not run directly, so that the ones sent from loadData during onCreate
     * run only after initViews has bound the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message can still arrive after finish(); by then the views may be torn down, so it
            // is dropped.
            if (AlarmIpcOutlineActivity.this.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // arg1 is the video channel index and arg2 is the alarm input index, both
                // zero-based.
                case 100:
                    int channelIndex = msg.arg1;
                    int alarmIndex = msg.arg2;
                    updateAlarmInfo(channelIndex, alarmIndex);
                    break;
                // Sent by loadData once the alarm input count is known.
                case 101:
                    refreshUnusedViews();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run before loadData, which needs deviceInfo, netInfo and the counts read here.
     */
    private void initData() {
        CommonUtils3.initAppConfig(this);
        resourceHelper = new DeviceDatabase();
        hasFlashLight = getIntent().getBooleanExtra("flashLightInfo", true);
        // Defaults to -1, which matches no device, so deviceInfo ends up null and loadData reports
        // a timeout.
        deviceId = getIntent().getIntExtra("deviceId", -1);
        dvrType = getIntent().getIntExtra("dvrType", 0);//设备类型
        alarmInCount = getIntent().getIntExtra("alarmInCount", 0);//报警输入数量
        alarmOutCount = getIntent().getIntExtra("alarmOutCount", 0);//报警输出数量
        // The config that is first displayed is passed in by the caller; no query is made until
        // the user picks another video channel.
        netInfo = (CFG_NET_MONITOR_ABORT_INFO) getIntent().getSerializableExtra("alamrNetInfo");
        chosenChannel = getIntent().getIntExtra("chooseChannel", 0);
        deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);

        pushInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
        pushOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
        // The panel is hidden only when the slide-out ends, so it stays visible while it animates
        // away.
        pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailParent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills every view from netInfo's event handler; channelIndex must be a valid index into
     * channelNames.
     */
    private void updateAlarmInfo(int channelIndex, int alarmIndex) {   //显示报警的信息
        CFG_ALARM_MSG_HANDLE netEventHandler = netInfo.stuEventHandler;
        channelText.setText(channelNames[channelIndex]);//显示设备通道名称
        setSwitch(startupSwitch, netInfo.bEnable);//是否启用
        // Shown one-based with two digits: alarmIndex 0 gives the suffix " 01".
        alarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", (alarmIndex + 1)));//报警输入通道
        String second = getString(R.string.remote_second);
        detectText.setText("");
        // Each delay is shown as the raw number followed by the localized seconds string, e.g. 5
        // and the seconds suffix together.
        alarmDejitterText.setText(netEventHandler.nEventLatch + second);//得到去抖动的信息
        // Nothing sets these rows back to VISIBLE, so once hidden they stay hidden for the life of
        // the screen.
        if (hasFlashLight) {
            setSwitch(alarmFlashSwitch, netEventHandler.bFlashEnable);
            alarmFlashDelayText.setText(netEventHandler.nFlashLatch + second);
        } else {
            alarmFlashLayout.setVisibility(View.GONE);
            alarmFlashDelayLayout.setVisibility(View.GONE);
        }

        setSwitch(alarmRecordSwitch, netEventHandler.bRecordEnable);
        alarmRecordDelayText.setText(netEventHandler.nRecordLatch + second);

        // Each channel mask is turned into an index array, and the matching names are then listed
        // in the label.
        int[] indexs = CommonUtils2.bitmapToIndices(netEventHandler.dwRecordMask);
        showRecordChannels(indexs);
        setSwitch(alarmOutSwitch, netEventHandler.bAlarmOutEn);//报警输出选项设置
        alarmOutDelayText.setText(netEventHandler.nAlarmOutLatch + second);//延时

        indexs = CommonUtils2.bitmapToIndices(netEventHandler.dwAlarmOutMask);
        showAlarmOutChannels(indexs);
        indexs = CommonUtils2.bitmapToIndices(netEventHandler.dwSnapshot);
        showSnapChannels(indexs);
        setSwitch(snapSwitch, netEventHandler.bSnapshotEn);
    }

    /**
     * DelaySettingActivity gets the current value and its min and max bounds; the chosen value
     * comes back as the "delay" extra under requestCode in onActivityResult.
     */
    private void openDelaySettings(int requestCode, int delay, int min, int max, String configTitle) {
        Intent intent = new Intent();
        intent.setClass(this, DelaySettingActivity.class);
        intent.putExtra("delay", delay);
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        intent.putExtra("configTitle", configTitle);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * With hasGot false, a query is started and this method ends, and the display is refreshed
     * later from onQueried; with hasGot true, the netInfo already held is shown through message
     * 100.
     */
    private void loadConfig(int channelIndex, int alarmIndex, boolean hasGot) {
        // The progress dialog stays up until onQueried dismisses it.
        if (!hasGot) {
            showProgress(R.string.common_msg_wait, false);
            NetMonitorManager.getInstance().queryMonitorAbort(deviceInfo, channelIndex);
            return;
        } else {
            // A device that reports no flash capability switches off the flash rows before the
            // view update runs.
            if (!netInfo.stuEventHandler.abFlashEn) {
                hasFlashLight = false;
            }
            Message message = new Message();
            // A -1 channel index becomes 0, so that channelNames[channelIndex] in updateAlarmInfo
            // is in range.
            if (channelIndex == -1) {
                channelIndex++;
            }
            message.what = 100;
            message.arg1 = channelIndex;
            message.arg2 = alarmIndex;
            handler.sendMessage(message);
        }
    }


    /**
     * The tag is the state and must be non-null: "off" becomes "on" and selected, and any other
     * tag becomes "off" and unselected.
     */
    private void toggleSwitch(ImageView switchView) {   //切换状态
        String tag = switchView.getTag().equals("off") ? "on" : "off";
        boolean selected = switchView.getTag().equals("off");
        switchView.setTag(tag);
        switchView.setSelected(selected);
    }

    /**
     * Keeps the tag and the selected state in step; saveConfig reads only the tag.
     */
    private void setSwitch(ImageView imageView, boolean on) {
        if (on) {
            imageView.setTag("on");
            imageView.setSelected(true);
        } else {
            imageView.setTag("off");
            imageView.setSelected(false);
        }
    }

    /**
     * Parses one entry in the form written by openDetectActivity: "1 08:00:00-17:30:00" gives mask
     * 1, begin 8:0:0 and end 17:30:0. Any other shape throws a NumberFormatException or an
     * ArrayIndexOutOfBoundsException.
     */
    private void parseTimeSection(String time, CFG_TIME_SECTION section) {  //分割时间段    得到时间段
        String[] parts1 = time.split(" ");
        section.dwRecordMask = Integer.parseInt(parts1[0]);
        String[] parts2 = parts1[1].split("-");
        String[] parts3 = parts2[0].split(":");
        String[] parts4 = parts2[1].split(":");
        section.nBeginHour = Integer.parseInt(parts3[0]);
        section.nBeginMin = Integer.parseInt(parts3[1]);
        section.nBeginSec = Integer.parseInt(parts3[2]);
        section.nEndHour = Integer.parseInt(parts4[0]);
        section.nEndMin = Integer.parseInt(parts4[1]);
        section.nEndSec = Integer.parseInt(parts4[2]);
    }

    /**
     * Writes into netInfo's existing 7 by 6 section objects in place; the list must hold at least
     * 42 entries.
     */
    private void parseTimeSections(ArrayList<String> timeSections) {
        CFG_TIME_SECTION[][] sections = netInfo.stuEventHandler.stuTimeSection.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                // The list is flat and row-major, the inverse of openDetectActivity: day 2,
                // section 3 is entry 2 * 6 + 3 = 15.
                parseTimeSection(timeSections.get(i * 6 + j), sections[i][j]);
            }
        }
    }

    /**
     * Joins the names of the given zero-based channel indices, each followed by a space.
     */
    private void showRecordChannels(int[] channels) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < channels.length; i++) {
            // Indices past the end of channelNames are skipped: with names A and B, indices {0, 2}
            // give "A ".
            if (channels[i] < channelNames.length) {
                stringBuffer.append(channelNames[channels[i]] + " ");
            }
        }
        alarmRecordChannelText.setText(stringBuffer.toString());
    }

    /**
     * Must run after loadData, since it reads channelNames.length; request codes 108 to 112 open
     * the channel chooser, 102 opens the time sections and 103 to 106 open the delay editor.
     */
    private void initViews() {
        TextView title = (TextView) this.findViewById(R.id.title_center);
        title.setText(R.string.remote_type_alarm_ipc_outline);
        ImageView titleLeftImage = (ImageView) this.findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_btn_back);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        ImageView titleRightImage = (ImageView) this.findViewById(R.id.title_right_image);
        titleRightImage.setBackgroundResource(R.drawable.title_save_btn);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });
        //视频通道及其选项设置
        channelText = (TextView) this.findViewById(R.id.alarm_channel);
        channelLayout = this.findViewById(R.id.alarm_channel_layout);
        channelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code doubles as the chooser type that openChannelChooser switches
                // on.
                openChannelChooser(108);
            }
        });
        startupSwitch = (ImageView) this.findViewById(R.id.alarm_startup);
        startupLayout = this.findViewById(R.id.alarm_startup_layout);
        startupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(startupSwitch);
            }
        });
        detailSwitch = (ImageView) this.findViewById(R.id.alarm_detail);
        detailLayout = this.findViewById(R.id.alarm_detail_layout);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetailPanel();
            }
        });
        detailParent = this.findViewById(R.id.alarm_detail_parent);
        //报警in
        alarmInText = (TextView) this.findViewById(R.id.alarm_in);
        alarmInLayout = this.findViewById(R.id.alarm_in_layout);
        alarmInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(110);
            }
        });
        //报警时间区段(隐藏)
        detectText = (TextView) this.findViewById(R.id.alarm_detect);
        detectLayout = this.findViewById(R.id.alarm_detect_layout);
        detectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetectActivity();
            }
        });
        // The time-section row is built but hidden, so openDetectActivity can only be reached if
        // this visibility is changed.
        detectLayout.setBackgroundResource(R.color.colour_title_background_n);
        detectLayout.setVisibility(View.GONE);
        //去抖动
        alarmDejitterText = (TextView) this.findViewById(R.id.alarm_dejitter);
        alarmDejitterLayout = this.findViewById(R.id.alarm_dejitter_layout);

        alarmDejitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dejitter accepts 0 to 600, or 0 to 100 when dvrType is 20; the row itself is
                // hidden just below.
                int max = 600;

                if (20 == dvrType) {
                    max = 100;
                }
                int delay = netInfo.stuEventHandler.nEventLatch;
                openDelaySettings(103, delay, 0, max, getString(R.string.remote_dejitter));
            }
        });
        // The dejitter row is hidden, but its click handler and request code 103 remain wired.
        alarmDejitterLayout.setVisibility(View.GONE);
        alarmSensorSwitch = (ImageView) this.findViewById(R.id.alarm_sensor);
        alarmSensorLayout = this.findViewById(R.id.alarm_sensor_layout);
        alarmSensorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(alarmSensorSwitch);
            }
        });
        // The sensor switch row is hidden, and its tag is never read by saveConfig.
        alarmSensorLayout.setVisibility(View.GONE);
        alarmFlashSwitch = (ImageView) this.findViewById(R.id.alarm_flash_light);
        alarmFlashLayout = this.findViewById(R.id.alarm_flashlight_layout);
        alarmFlashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(alarmFlashSwitch);
            }
        });
        alarmFlashDelayText = (TextView) this.findViewById(R.id.alarm_flashlight_delay);
        alarmFlashDelayLayout = this.findViewById(R.id.alarm_flashlight_delay_layout);
        alarmFlashDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = netInfo.stuEventHandler.nFlashLatch;
                // Flash delay is limited to 10 to 300 and comes back under code 104.
                openDelaySettings(104, delay, 10, 300, getString(R.string.remote_delay));
            }
        });
        //启录：(开关+延时+录像通道)
        alarmRecordSwitch = (ImageView) this.findViewById(R.id.alarm_record);
        alarmRecordLayout = this.findViewById(R.id.alarm_record_layout);
        alarmRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(alarmRecordSwitch);
            }
        });
        alarmRecordDelayText = (TextView) this.findViewById(R.id.alarm_record_delay);
        alarmRecordDelayLayout = this.findViewById(R.id.alarm_record_delay_layout);
        alarmRecordDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = netInfo.stuEventHandler.nRecordLatch;
                // Record delay uses the same 10 to 300 range as the flash delay, under code 105.
                openDelaySettings(105,
                        delay, 10, 300,
                        getString(R.string.remote_delay));
            }
        });
        alarmRecordChannelText = (TextView) this.findViewById(R.id.alarm_record_channel);
        alarmRecordChannelLayout = this.findViewById(R.id.alarm_record_channel_layout);
        alarmRecordChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(109);
            }
        });
        //报警输出(输出switch，延时，输出通道)
        alarmOutSwitch = (ImageView) this.findViewById(R.id.alarm_alarmout);
        alarmOutLayout = this.findViewById(R.id.alarm_alarmout_layout);
        alarmOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(alarmOutSwitch);
            }
        });
        alarmOutDelayText = (TextView) this.findViewById(R.id.alarm_alarmout_delay);
        alarmOutDelayLayout = this.findViewById(R.id.alarm_alarmout_delay_layout);
        alarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = netInfo.stuEventHandler.nAlarmOutLatch;
                // Alarm output delay, unlike the record and flash delays, may be 0; the range is 0
                // to 300.
                openDelaySettings(106, delay, 0, 300, getString(R.string.remote_delay));
            }
        });
        alarmOutChannelText = (TextView) this.findViewById(R.id.alarm_alarmout_channel);
        alarmOutChannelLayout = this.findViewById(R.id.alarm_alarmout_channel_layout);
        alarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(111);
            }
        });
        //抓拍(开关+抓拍通道)
        snapSwitch = (ImageView) this.findViewById(R.id.alarm_alarmout_snap);
        snapChannelText = (TextView) this.findViewById(R.id.snap_channel);
        snapLayout = this.findViewById(R.id.alarm_alarmout_snap_layout);
        snapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(snapSwitch);
            }
        });
        snapChannelLayout = this.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(112);
            }
        });
        // With a single channel there is nothing to choose for snapshots, so that chooser row is
        // hidden.
        if (channelNames.length == 1) {// 隐藏抓拍通道选择
            snapChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 构造报警输入通道名称列表
     */
    private void buildAlarmInNames(int alarmIn) {
        // The count comes from the intent: 3 gives the prefix followed by " 01", " 02" and " 03";
        // 0 gives an empty array.
        String alarmInPrefix = getString(R.string.remote_alarm_in);//报警输入字符串
        int size = alarmIn;
        alarmInNames = new String[size];
        for (int i = 0; i < size; i++) {
            String name = alarmInPrefix
                    + String.format(Locale.US, " %02d", (i + 1));
            alarmInNames[i] = name;
        }
    }

    /**
     * Wraps the dialog in runOnUiThread so it always runs on the main thread; finishActivity
     * decides whether confirming also closes the screen.
     */
    private void showDisconnectDialog(final int resID, final boolean finishActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog cannot be shown on a finishing activity, so none is shown.
                if (AlarmIpcOutlineActivity.this.isFinishing()) {
                    return;
                }
                // Any exception from building or showing the dialog is printed and swallowed, so
                // the screen stays open without a dialog.
                try {
                    new CommonAlertDialog.Builder(AlarmIpcOutlineActivity.this)
                            .setMessage(resID)
                            .setCancelable(false)
                            .setConfirmButton(R.string.common_confirm,
                                    new CommonAlertDialog.OnAlertButtonClickListener() {

                                        @Override
                                        public void onClick(CommonAlertDialog dialog, int which) {
                                            // The dialog cannot be cancelled, so this button is
                                            // the only way out of it.
                                            if (finishActivity) {
                                                AlarmIpcOutlineActivity.this.exitActivity();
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
     * 展示设备抓拍通道
     */
    private void showSnapChannels(int[] indexs) {
        // Like showRecordChannels, this keeps only indices below channelNames.length and ends each
        // name with a space.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < indexs.length; i++) {
            if (indexs[i] < channelNames.length) {// 根据抓拍通道号显示抓拍通道名称
                stringBuffer.append(channelNames[indexs[i]] + " ");
            }
        }
        snapChannelText.setText(stringBuffer.toString());
    }

    /**
     * 报警输入不多于一个时隐藏通道相关的view
     */
    private void refreshUnusedViews() {
        // Only hides views and never shows them again, so it relies on hasMultipleAlarmIn being
        // final after loadData.
        if (!hasMultipleAlarmIn) {
            channelLayout.setVisibility(View.GONE);
            alarmRecordChannelLayout.setVisibility(View.GONE);
            alarmRecordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
            alarmOutChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * unitType is also the request code, so the result comes back in the matching onActivityResult
     * case.
     */
    private void openChannelChooser(int unitType) {
        Intent intent = new Intent();
        CFG_ALARM_MSG_HANDLE eventHandler = netInfo.stuEventHandler;
        int[] indexs = null;
        String[] names;
        // Codes 108 and 110 add "type" 100 and pass the single current index; 109, 111 and 112
        // pass every index set in the matching mask.
        switch (unitType) {
            // The chooser starts from the currently edited channel.
            case 108://视频通道
                intent.putExtra("type", 100);
                indexs = new int[]{this.chosenChannel};
                names = channelNames;
                break;
            case 109://录像通道
                indexs = CommonUtils2.bitmapToIndices(eventHandler.dwRecordMask);
                names = channelNames;
                break;
            case 110://报警输入
                intent.putExtra("type", 100);
                indexs = new int[]{alarmInIndex};
                names = alarmInNames;
                break;
            case 111://报警输出通道
                indexs = CommonUtils2.bitmapToIndices(eventHandler.dwAlarmOutMask);
                names = alarmOutNames;
                break;
            case 112://抓拍通道
                indexs = CommonUtils2.bitmapToIndices(eventHandler.dwSnapshot);
                names = channelNames;
                break;
            // An unknown code still starts the chooser, with null indices and null names.
            default:
                names = null;
                break;
        }
        // The chooser's result is returned as "channelNum" for single choices and "usefulChannel"
        // for mask choices.
        intent.putExtra("usefulChannel", indexs);
        intent.putExtra("channelNames", names);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, unitType);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * With an empty index array and no names built yet, the names stay null and the label is left
     * unchanged.
     */
    private void showAlarmOutChannels(int[] channels) {
        // Names are built from these indices only when loadData built none, which happens when
        // alarmOutCount is 0.
        if (alarmOutNames == null) {
            buildAlarmOutNames(channels);
        }
        if (alarmOutNames == null) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < channels.length; i++) {
            // Indices at or past the end of alarmOutNames are left out of the label.
            if (channels[i] < alarmOutNames.length) {
                stringBuffer.append(alarmOutNames[channels[i]] + " ");
            }
        }
        alarmOutChannelText.setText(stringBuffer.toString());
    }

    /**
     * Reads detailSwitch's tag, so the tag must be set before the first click.
     */
    private void toggleDetailPanel() {
        if (detailSwitch.getTag().equals("off")) {
            detailSwitch.setTag("on");
            detailSwitch.setSelected(true);
            this.detailParent.setVisibility(View.VISIBLE);
            this.detailParent.startAnimation(this.pushInAnimation);
        } else {
            detailSwitch.setTag("off");
            detailSwitch.setSelected(false);
            // Visibility is not changed here; the pushOut listener set in initData hides the panel
            // when the animation ends.
            this.detailParent.startAnimation(this.pushOutAnimation);
        }
    }

    /**
     * Each name uses the given number as shown, not i + 1: loadData passes {1, 2} for two outputs,
     * which gives the prefix followed by " 01" and " 02". An empty array leaves alarmOutNames as
     * it was.
     */
    private void buildAlarmOutNames(int[] channels) {
        int alarmout = channels.length;
        // With no outputs, the array is not created, so alarmOutNames can stay null.
        if (alarmout > 0) {
            String alarmInPrefix = getString(R.string.fun_alarm_out);//报警输出字符串
            int size = alarmout;
            alarmOutNames = new String[size];
            for (int i = 0; i < size; i++) {
                String name = alarmInPrefix
                        + String.format(Locale.US, " %02d", (channels[i]));
                alarmOutNames[i] = name;
            }
        }
    }

    /**
     * Flattens the 7 by 6 section table into 42 strings in row-major order for DetectShowActivity;
     * parseTimeSections reverses this when the result arrives under code 102.
     */
    private void openDetectActivity() {
        ArrayList<String> stuTimeSections = new ArrayList<String>();
        CFG_TIME_SECTION[][] sections = netInfo.stuEventHandler.stuTimeSection.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                // Each entry is the mask followed by the begin and end times: mask 1 from 8:00:00
                // to 17:30:00 gives "1 08:00:00-17:30:00".
                String s = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                        sections[i][j].dwRecordMask,
                        sections[i][j].nBeginHour, sections[i][j].nBeginMin, sections[i][j].nBeginSec,
                        sections[i][j].nEndHour, sections[i][j].nEndMin, sections[i][j].nEndSec);
                stuTimeSections.add(s);
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, DetectShowActivity.class);
        intent.putStringArrayListExtra("time", stuTimeSections);
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void loadData() {
        // Without a device, the name array is still made non-null for initViews, and the method
        // returns before any config is shown.
        if (deviceInfo == null) {
            channelNames = new String[0];
            onSpeedChanged(R.string.common_msg_connect_timeout);
            return;
        }
        if (this.alarmInCount > 1) {//检查报警输入数量
            hasMultipleAlarmIn = true;
        } else {
            hasMultipleAlarmIn = false;
        }
        // Queued now and handled after initViews, once the channel rows exist.
        handler.sendEmptyMessage(101);
        // Output numbers are one-based: alarmOutCount 3 gives {1, 2, 3}.
        int[] outChannels = new int[this.alarmOutCount];//输出通道
        for (int i = 0; i < alarmOutCount; i++) {
            outChannels[i] = i + 1;
        }
        buildAlarmInNames(this.alarmInCount);//报警通道
        buildAlarmOutNames(outChannels);
        List<String> channels = ChannelDao2.getInstance().getNormalChannelNames(deviceId);//通道
        channelNames = channels.toArray(new String[0]);
        // hasGot is true, so the config passed in the intent is shown without a query.
        loadConfig(this.chosenChannel, 0, true);
    }

    /**
     * The delays, masks and time sections are already in netInfo from onActivityResult; only the
     * switch states are copied here.
     */
    private void saveConfig() {
        showProgress(R.string.common_msg_wait, false);
        CFG_ALARM_MSG_HANDLE eventHandler = netInfo.stuEventHandler;
        // Each flag is true exactly when the switch tag is "on".
        netInfo.bEnable = startupSwitch.getTag()
                .equals("on");
        eventHandler.bFlashEnable = alarmFlashSwitch.getTag()
                .equals("on");

        eventHandler.bRecordEnable = alarmRecordSwitch.getTag().equals(
                "on");
        eventHandler.bAlarmOutEn = this.alarmOutSwitch.getTag().equals(
                "on");

        eventHandler.bSnapshotEn = this.snapSwitch.getTag().equals(
                "on");
        // Saves to chosenChannel; the reply arrives in onSet, which dismisses the progress dialog.
        NetMonitorManager.getInstance().setMonitorAbort(deviceInfo, this.chosenChannel, this.netInfo);
    }

    private void releaseResources() {
    }

    /**
     * The order matters: initData supplies deviceInfo and netInfo, loadData supplies channelNames,
     * and initViews needs both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.alarm_motion_config);
        loadData();
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
        disconnectReceiver = new DisconnectReceiver();
        // The receiver stays registered until the first "disconnect" or until cleanup.
        registerReceiver(disconnectReceiver, filter);
    }

    /**
     * The null check makes repeated calls harmless.
     */
    private void unregisterDisconnectReceiver() {
        if (disconnectReceiver != null) {
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    /**
     * Runs from exitActivity and again from onDestroy; the receiver guard keeps the second call
     * from unregistering twice.
     */
    private void cleanup() {
        resourceHelper.close();
        releaseResources();
        unregisterDisconnectReceiver();
    }

    /**
     * The title back button, the hardware back key and the disconnect dialog all leave through
     * here so that they share the same cleanup and exit animation.
     */
    private void exitActivity() {
        cleanup();
        finish();
        overridePendingTransition(R.anim.activity_right_back,
                R.anim.activity_left_back);
    }

    /**
     * A result of 0 counts as success, and any other value counts as failure.
     */
    @Override
    public void onSet(int result) {
        dismissProgress();
        onSpeedChanged(result == 0 ? R.string.common_msg_save_cfg_success : R.string.common_msg_save_cfg_failed);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that it goes through exitActivity instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Handles only the first "disconnect" and then unregisters itself, so at most one dialog is
     * raised per screen.
     */
    private class DisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "disconnect")) {
                synchronized (stateLock) {
                    // While paused, the dialog is deferred through pendingDisconnect and shown by
                    // onResume.
                    if (lifecycleState == LifecycleState.Pause) {
                        pendingDisconnect = true;
                    } else {
                        showDisconnectDialog(
                                R.string.dev_state_disconnected, true);
                    }
                }
                unregisterDisconnectReceiver();
            }
        }
    }

    @Override
    protected void onPause() {
        // The state is set under the lock, so a disconnect cannot slip between the check and the
        // flag.
        synchronized (stateLock) {
            lifecycleState = LifecycleState.Pause;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        synchronized (stateLock) {
            lifecycleState = LifecycleState.Resume;
            // A disconnect that came in while paused is shown once here and then cleared.
            if (pendingDisconnect) {
                pendingDisconnect = false;
                showDisconnectDialog(R.string.dev_state_disconnected, true);
            }
        }
        // Set on every resume, so query and save replies are sent to this screen.
        NetMonitorManager.getInstance().setListener(this);
        super.onResume();
    }

    /**
     * A successful reply replaces netInfo and redraws it using chosenChannel and alarmInIndex; a
     * failed one keeps the old netInfo and only shows a failure message.
     */
    @Override
    public void onQueried(int result, LoginHandle loginId, Integer channelId, Integer cmdSerial, CFG_NET_MONITOR_ABORT_INFO info) {
        dismissProgress();
        if (result == 0) {
            this.netInfo = info;
            if (!this.netInfo.stuEventHandler.abFlashEn) {
                hasFlashLight = false;
            }
            Message message = new Message();
            // Same -1 to 0 correction as in loadConfig, applied here to the field itself.
            if (this.chosenChannel == -1) {
                this.chosenChannel = 0;
            }
            message.what = 100;
            message.arg1 = this.chosenChannel;
            message.arg2 = alarmInIndex;
            handler.sendMessage(message);
        } else {
            onSpeedChanged(R.string.common_msg_get_cfg_failed);
        }
    }

    /**
     * Only RESULT_OK results are handled; the request code tells which screen answered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            int index = 0;
            String second = getString(R.string.remote_second);
            // For codes 103 to 106, a null data intent leaves index at 0, and 0 is what gets
            // written as the delay.
            if (data != null) {
                index = data.getIntExtra("delay", 0);
            }
            CFG_ALARM_MSG_HANDLE netEventHandler = netInfo.stuEventHandler;
            switch (requestCode) {
                case 108://视频通道
                    if (data != null) {
                        chosenChannel = data.getIntExtra("channelNum", 0);
                        // A new video channel means a new config, so it is queried instead of
                        // reusing netInfo.
                        loadConfig(chosenChannel, alarmInIndex, false);
                    }
                    break;
                case 110://报警输入
                    if (data != null) {
                        index = data.getIntExtra("channelNum", 0);
                        // Only the label and index change; the config is still the one for
                        // chosenChannel.
                        alarmInText.setText(alarmInNames[index]);
                        alarmInIndex = index;
                        updateAlarmInfo(chosenChannel, alarmInIndex);
                    }
                    break;
                case 109://录像通道
                    if (data != null) {
                        int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
                        // The mask is rebuilt from the chosen indices through indicesToBitmap,
                        // with the current mask passed in; abRecordMask is set only when at least
                        // one channel is chosen.
                        netEventHandler.dwRecordMask = CommonUtils2.indicesToBitmap(usefulChannel, netEventHandler.dwRecordMask);
                        if (usefulChannel.length > 0) {
                            netEventHandler.abRecordMask = true;
                        }
                        showRecordChannels(usefulChannel);
                    }
                    break;
                case 102://时间区段
                    if (data != null) {
                        ArrayList<String> timeSections = data.getStringArrayListExtra("time");
                        // The strings must follow the format built by openDetectActivity, or
                        // parsing throws.
                        parseTimeSections(timeSections);                //将传过来的其他参数进行分割得到
                    }
                    break;
                case 103://去抖动
                    // Each delay case updates both the label and netInfo, so that saveConfig sends
                    // the new value.
                    alarmDejitterText.setText(index + second);
                    netEventHandler.nEventLatch = index;
                    break;
                case 104://灯光延时
                    alarmFlashDelayText.setText(index + second);
                    netEventHandler.nFlashLatch = index;
                    break;
                case 105://录像延时
                    alarmRecordDelayText.setText(index + second);
                    netEventHandler.nRecordLatch = index;
                    break;
                case 106://报警输出延时
                    alarmOutDelayText.setText(index + second);
                    netEventHandler.nAlarmOutLatch = index;
                    break;
                case 111://报警输出通道
                    if (data != null) {
                        int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
                        netEventHandler.dwAlarmOutMask = CommonUtils2.indicesToBitmap(usefulChannel, netEventHandler.dwAlarmOutMask);
                        if (usefulChannel.length > 0) {
                            netEventHandler.abAlarmOutMask = true;
                        }
                        showAlarmOutChannels(usefulChannel);
                    }
                    break;
                case 112://抓拍通道
                    if (data != null) {
                        int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
                        netEventHandler.dwSnapshot = CommonUtils2.indicesToBitmap(usefulChannel, netEventHandler.dwSnapshot);
                        if (usefulChannel.length > 0) {
                            netEventHandler.abSnapshot = true;
                        }
                        showSnapChannels(usefulChannel);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
