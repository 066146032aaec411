/*
 * Edits one external alarm input's event-handling config on a remote device and writes it back to
 * the device. The config object arrives as an intent extra and is drawn onto the views through the
 * handler. Each switch click flips its view tag, and each sub-screen result updates the shared
 * alarmInfo in place. Saving copies the switch tags into alarmInfo and calls
 * ExAlarmManager.startWrite; choosing another alarm channel calls startQuery, and the answers come
 * back through the listener methods registered in onResume. A broadcast receiver turns a
 * "disconnect" action into a dialog that closes the page, deferring it while the page is paused.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmoutside;

import android.app.Activity;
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
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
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
import com.mm.a.b.exalarm.ExAlarmManager;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen state lives in two places: alarmInfo holds every value, and the switch ImageViews carry
 * "on"/"off" tags until saveConfig copies them back. Request codes 102 to 112 tie each sub-screen
 * to the branch of onActivityResult that reads its answer.
 */
public class AlarmIpcOutsideActivity extends BaseActivity implements ExAlarmManager.Listener {
    private TextView alarmChannelText; // 报警通道
    private View alarmChannelLayout; // 报警通道
    /**
     * Like the other switch images, its tag is set by setSwitch when the config is drawn and
     * flipped by toggleSwitch on click.
     */
    private ImageView startupImage; // 布防开关
    private View startupLayout; // 布防开关
    private View detailParent; // 详细参数的父布局
    private ImageView detailImage; // 详细参数开关
    private View detailLayout;
    private TextView alarmInText;// 报警输入
    private View alarmInLayout; // 报警输入
    private TextView detectText;// 探测器布防时段
    private View detectLayout; // 探测器布防时段
    private TextView dejitterText;// 报警防抖
    private View dejitterLayout;//报警防抖
    private ImageView sensorImage;// 报警类型（响应）
    private View sensorLayout;//报警类型（响应）
    private View flashLightLayout;// 闪灯布局
    private ImageView flashLightImage;
    private View flashLightDelayLayout;
    private TextView flashLightDelayText;
    private View recordLayout;// 联动录像布局
    private ImageView recordImage;
    private View recordDelayLayout;
    private TextView recordDelayText;
    private View recordChannelLayout;
    private TextView recordChannelText;
    private View alarmOutLayout;// 报警输出
    private ImageView alarmOutImage;
    private View alarmOutDelayLayout;
    private TextView alarmOutDelayText;
    private View alarmOutChannelLayout;
    private TextView alarmOutChannelText;
    private View snapLayout; // 抓图
    private View snapChannelChooseLayout;
    private TextView snapChannelText;
    private ImageView snapImage;

    private Animation pushInAnim;// 开启详细参数的动画
    private Animation pushOutAnim;// 关闭详细参数的动画

    /* 动态数据变量 */
    private DeviceDatabase alarmSession;// 配置信息、设备管理session
    /**
     * The one config object read and written by every handler; onQueryResult replaces it only when
     * the query succeeds.
     */
    private CFG_EXALARMINPUT_INFO alarmInfo;// 报警配置相关信息
    private int dvrType;
    private int deviceId;
    private DeviceInfo deviceHandle;// 远程设备

    private String[] channelNames; // 通道名称
    private String[] alarmInNames; // 报警输入名称
    private String[] alarmOutNames; // 报警输出名称
    /**
     * Set in loadData (more than one alarm input means true). When false, message 101 hides the
     * per-channel rows.
     */
    private boolean multiInput = true;// 是否多路输入

    /* 页面状态数据 */
    private int alarmInChannel = 0;// 当前选中的通道，默认值为0
    /**
     * Index into alarmInNames chosen through request 110; it only relabels the input row and
     * redraws from the same alarmInfo.
     */
    private int alarmInIndex = 0;// 当前选中的报警输入，默认值0
    /**
     * Boxed Integer, but filled from getIntExtra, so it is never null and unboxes safely in
     * loadData's loops.
     */
    private Integer alarmInCount = 0; // 报警输入数目
    private Integer alarmOutCount = 0; // 报警输出数目
    /**
     * Starts from the intent extra and is forced to false when the config's abFlashEn is false; no
     * shown code sets it back to true.
     */
    private boolean flashLightEnabled = true; // 判断是否显示闪灯，true为显示
    private DisconnectReceiver disconnectReceiver;
    /**
     * Null until the first onPause or onResume, so a disconnect before then takes the
     * immediate-dialog branch of the receiver.
     */
    private PageState pageState;// 页面运行状态，是否出于运行或者暂停
    /**
     * Records a disconnect that arrived while paused, so onResume can show the dialog once the
     * page is visible.
     */
    private boolean disconnected = false;// 页面后台时，网络是否异常中断
    /**
     * Monitor object shared by the receiver, onPause and onResume, so that pageState and
     * disconnected are read and changed together.
     */
    private byte[] lock = new byte[1];

    private enum PageState {
        Pause, Resume
    }

    /**
     * Created on the thread that builds the activity (the main thread), so messages run after
     * onCreate returns, once initViews has bound every view. Messages that arrive after finish()
     * are dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Message 100 carries the alarm channel in arg1 and the input index in arg2 and
                // redraws every row from alarmInfo.
                case 100:
                    int channel = msg.arg1;
                    int index = msg.arg2;

                    updateViews(channel, index);
                    break;
                // Message 101 is sent once from loadData and hides the rows that only apply to
                // multi-input devices.
                case 101:
                    hideMultiInputViews();
                    break;
            }
        }
    };

    /**
     * Must run before setContentView and loadData, because both loadData and the later view code
     * read deviceHandle, the counts and alarmInfo from here.
     */
    private void initData() {
        CommonUtils3.initAppConfig(this);
        alarmSession = new DeviceDatabase();

        Intent intent = getIntent();
        flashLightEnabled = intent.getBooleanExtra("flashLightInfo", true);
        deviceId = intent.getIntExtra("deviceId", -1);
        dvrType = intent.getIntExtra("dvrType", 0);
        alarmInCount = intent.getIntExtra("alarmInCount", 0);
        alarmOutCount = intent.getIntExtra("alarmOutCount", 0);
        // The extra must be present: the next line dereferences it without a null check.
        alarmInfo = (CFG_EXALARMINPUT_INFO) intent.getSerializableExtra("alamrNetInfo");
        // The editing channel starts at the channel stored in the config itself, not at an intent
        // extra.
        alarmInChannel = alarmInfo.stuAlarmIn.nChannelID;

        deviceHandle = DeviceDao2.getInstance().getDeviceById(deviceId);
        pushInAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
        pushOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
        // Only the close animation has a listener. Hiding detailParent in onAnimationEnd keeps the
        // panel on screen while it slides out.
        pushOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailParent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * 初始化或更新视图
     *
     * @param channel   当前正在编辑的通道
     * @param alarmChnl 当前正在编辑的报警端口
     */
    private void updateViews(int channel, int alarmChnl) {

        // Pure view refresh with no writes to alarmInfo. Callers are message 100 and request 110.
        CFG_ALARM_MSG_HANDLE msgHandle = alarmInfo.stuAlarmIn.stuEventHandler;

        // channel must be a valid index into channelNames; requestConfig and onQueryResult map -1
        // to 0 first.
        alarmChannelText.setText(channelNames[channel]);
        setSwitch(startupImage, alarmInfo.stuAlarmIn.bEnable);

        // The label is one-based and zero-padded: input index 0 shows as the alarm-in string plus
        // " 01", and index 11 as " 12".
        alarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", alarmChnl + 1));

        String second = getString(R.string.remote_second);
        // The schedule row never shows a value; the schedule is only edited through
        // openTimeSettings.
        detectText.setText("");

        dejitterText.setText(msgHandle.nEventLatch + second);// 报警防抖
        // nAlarmType 1 lights the sensor switch; saveConfig maps the tag back to 1 or 0 the same
        // way.
        boolean isByPass = alarmInfo.stuAlarmIn.nAlarmType == 1;
        setSwitch(sensorImage, isByPass);

        // Once hidden, the flash rows are never made visible again in this code, because the else
        // branch only sets GONE.
        if (flashLightEnabled) {
            setSwitch(flashLightImage, msgHandle.bFlashEnable);
            flashLightDelayText.setText(msgHandle.nFlashLatch + second);// 闪光灯 获取
        } else {
            flashLightLayout.setVisibility(View.GONE);
            flashLightDelayLayout.setVisibility(View.GONE);
        }

        setSwitch(recordImage, msgHandle.bRecordEnable);
        recordDelayText.setText(msgHandle.nRecordLatch + second); // 联动录像，获取时间值

        // 联动录像视频通道
        int[] indice = CommonUtils2.bitmapToIndices(msgHandle.dwRecordMask);
        // The mask's bit positions become channel indices; the helper skips any index beyond the
        // known channel names.
        showRecordChannels(indice);

        setSwitch(alarmOutImage, msgHandle.bAlarmOutEn);

        alarmOutDelayText.setText(msgHandle.nAlarmOutLatch + second);// 获取报警输出延时
        // 联动输出
        indice = CommonUtils2.bitmapToIndices(msgHandle.dwAlarmOutMask);
        // Output names are built lazily here if loadData had no outputs to name.
        showAlarmOutChannels(indice);

        // 截图通道
        indice = CommonUtils2.bitmapToIndices(msgHandle.dwSnapshot);
        showSnapChannels(indice);
        setSwitch(snapImage, msgHandle.bSnapshotEn);// 抓图开关
    }

    /**
     * The chosen value returns in the "delay" extra under the same requestCode and is handled in
     * onActivityResult.
     */
    private void openDelaySetting(int requestCode, int curValue, int minValue, int maxValue, String configTitle) {
        Intent intent = new Intent();
        intent.setClass(this, DelaySettingActivity.class);

        intent.putExtra("delay", curValue);
        intent.putExtra("min", minValue);
        intent.putExtra("max", maxValue);
        intent.putExtra("configTitle", configTitle);

        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * 查询当前配置
     *
     * @param alarmChnl 报警通道
     * @param index     报警输入序号
     * @param diff      true 时用已有配置刷新视图，false 时向设备查询
     */
    private void requestConfig(int alarmChnl, int index, boolean diff) {
        // The diff flag picks the path: false asks the device and shows a progress dialog that
        // onQueryResult dismisses; true redraws from the current alarmInfo.
        if (!diff) {
            showProgress(R.string.common_msg_wait, false);

            // Asynchronous; the answer comes to onQueryResult through the listener set in
            // onResume.
            ExAlarmManager.getInstance().startQuery(deviceHandle, alarmChnl);

        } else {
            // 判断是否显示闪光灯
            if (!alarmInfo.stuAlarmIn.stuEventHandler.abFlashEn) {
                // Only ever clears the flag; a config with abFlashEn true leaves the intent's
                // choice in place.
                flashLightEnabled = false;
            }

            Message msg = new Message();

            // -1 becomes channel 0 so the channelNames lookup in updateViews stays in range.
            if (alarmChnl == -1) {
                alarmChnl = 0;
            }

            msg.what = 100;
            msg.arg1 = alarmChnl;
            msg.arg2 = index;

            handler.sendMessage(msg);
        }
    }

    /**
     * 切换开关
     */
    private void toggleSwitch(ImageView view) {
        // Expects the tag to already be "on" or "off"; a null tag throws on getTag().equals. The
        // tag and the selected state are changed together so the saved value matches the icon.
        boolean select = false;
        if (view.getTag().equals("off")) {
            view.setTag("on");
            select = true;

        } else {
            view.setTag("off");
            select = false;
        }
        view.setSelected(select);
    }

    /**
     * 设置开关图标
     */
    private void setSwitch(ImageView view, boolean value) {
        // Single place that makes a boolean config value both the icon state and the tag that
        // saveConfig reads.
        boolean select = false;
        if (value == true) {
            view.setTag("on");
            select = true;

        } else {
            view.setTag("off");
            select = false;
        }
        view.setSelected(select);
    }

    /**
     * 转换数据为时间
     */
    private void parseTimeSection(String str, CFG_TIME_SECTION timeSection) {

        // Reverses the format built in openTimeSettings. For example, "1 08:00:00-17:30:00" splits
        // on the space into mask 1 and the range, then the range splits on "-" and each half on
        // ":".
        String amongStr[] = str.split(" ");
        timeSection.dwRecordMask = Integer.parseInt(amongStr[0]);

        String timeStr[] = amongStr[1].split("-");

        String tempStr[] = timeStr[0].split(":");

        String tempEffective[] = timeStr[1].split(":");

        // A string missing a field or a number throws ArrayIndexOutOfBoundsException or
        // NumberFormatException; nothing here catches it.
        timeSection.nBeginHour = Integer.parseInt(tempStr[0]);
        timeSection.nBeginMin = Integer.parseInt(tempStr[1]);
        timeSection.nBeginSec = Integer.parseInt(tempStr[2]);
        timeSection.nEndHour = Integer.parseInt(tempEffective[0]);
        timeSection.nEndMin = Integer.parseInt(tempEffective[1]);
        timeSection.nEndSec = Integer.parseInt(tempEffective[2]);

    }

    // 处理布防时间段
    private void applyTimeSections(ArrayList<String> timeSections) {
        // 天数 7 ，每天允许 6 个时间段
        CFG_TIME_SECTION[][] timeSecArr = alarmInfo.stuAlarmIn.stuEventHandler.stuTimeSection.stuTimeSection;

        // counter runs day-major, equal to i*6+j: day 0 takes entries 0 to 5 and day 6 takes
        // entries 36 to 41. The list therefore needs at least 42 entries, or get() throws
        // IndexOutOfBoundsException.
        int counter = 0;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++, counter++) {
                // Parses into the existing CFG_TIME_SECTION objects in place, so the schedule edit
                // reaches alarmInfo without any copy step.
                parseTimeSection(timeSections.get(counter), timeSecArr[i][j]);
            }
        }
    }

    /**
     * Joins names with a trailing space and drops indices outside channelNames. For example,
     * indices [0, 2, 5] with four channels show names 0 and 2 only.
     */
    private void showRecordChannels(int[] indice) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < indice.length; i++) {
            if (indice[i] < channelNames.length) {
                sb.append(channelNames[indice[i]] + " ");
            }
        }
        recordChannelText.setText(sb.toString());
    }

    /**
     * Binds every row and its click action. It runs after loadData because the last step reads
     * channelNames.length.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_ipc_outside);

        ImageView left = (ImageView) findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);

        // Back arrow and hardware back key both go through exitPage, so cleanup always runs before
        // finish.
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exitPage();
            }
        });

        ImageView rightImg = (ImageView) findViewById(R.id.title_right_image);
        rightImg.setBackgroundResource(R.drawable.title_save_btn);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveConfig();
            }
        });

        // 通道选择
        alarmChannelText = (TextView) findViewById(R.id.alarm_channel);
        alarmChannelLayout = findViewById(R.id.alarm_channel_layout);
        alarmChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openChannelChooser(108);
            }
        });

        startupImage = (ImageView) findViewById(R.id.alarm_startup);
        startupLayout = findViewById(R.id.alarm_startup_layout);
        startupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSwitch(startupImage);
            }
        });

        detailImage = (ImageView) findViewById(R.id.alarm_detail);
        detailLayout = findViewById(R.id.alarm_detail_layout);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDetailPanel();
            }
        });

        detailParent = findViewById(R.id.alarm_detail_parent);
        // 报警输入
        alarmInText = (TextView) findViewById(R.id.alarm_in);
        alarmInLayout = findViewById(R.id.alarm_in_layout);
        alarmInLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openChannelChooser(110);
            }
        });

        // 探测器布防时段
        detectText = (TextView) findViewById(R.id.alarm_detect);
        detectLayout = findViewById(R.id.alarm_detect_layout);
        detectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openTimeSettings();

            }
        });

        // 报警防抖
        dejitterText = (TextView) findViewById(R.id.alarm_dejitter);
        dejitterLayout = findViewById(R.id.alarm_dejitter_layout);
        dejitterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dejitter range depends on dvrType: 0 to 100 when it equals 20, otherwise 0
                // to 600.
                int max = 20 == dvrType ? 100 : 600;
                int min = 0;
                int curValue = alarmInfo.stuAlarmIn.stuEventHandler.nEventLatch;
                openDelaySetting(103, curValue, min, max, getString(R.string.remote_dejitter));
            }
        });

        // 报警响应
        sensorImage = (ImageView) findViewById(R.id.alarm_sensor);
        sensorLayout = findViewById(R.id.alarm_sensor_layout);
        sensorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSwitch(sensorImage);

            }
        });

        // 闪光灯
        flashLightImage = (ImageView) findViewById(R.id.alarm_flash_light);
        flashLightLayout = findViewById(R.id.alarm_flashlight_layout);
        flashLightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSwitch(flashLightImage);
            }
        });

        flashLightDelayText = (TextView) findViewById(R.id.alarm_flashlight_delay);
        flashLightDelayLayout = findViewById(R.id.alarm_flashlight_delay_layout);
        flashLightDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int curValue = alarmInfo.stuAlarmIn.stuEventHandler.nFlashLatch;
                // Flash delay range is 10 to 300; record delay below uses the same range, and
                // alarm-out delay allows 0 to 300.
                openDelaySetting(104, curValue, 10, 300, getString(R.string.remote_delay));

            }
        });

        // 联动录像
        recordImage = (ImageView) findViewById(R.id.alarm_record);
        recordLayout = findViewById(R.id.alarm_record_layout);
        recordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSwitch(recordImage);
            }
        });

        recordDelayText = (TextView) findViewById(R.id.alarm_record_delay);
        recordDelayLayout = findViewById(R.id.alarm_record_delay_layout);
        recordDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int curValue = alarmInfo.stuAlarmIn.stuEventHandler.nRecordLatch;
                openDelaySetting(105, curValue, 10, 300, getString(R.string.remote_delay));
            }
        });

        // 联动录像通道
        recordChannelText = (TextView) findViewById(R.id.alarm_record_channel);
        recordChannelLayout = findViewById(R.id.alarm_record_channel_layout);
        recordChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openChannelChooser(109);
            }
        });

        // 报警输出
        alarmOutImage = (ImageView) findViewById(R.id.alarm_alarmout);
        alarmOutLayout = findViewById(R.id.alarm_alarmout_layout);
        alarmOutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSwitch(alarmOutImage);
            }
        });

        alarmOutDelayText = (TextView) findViewById(R.id.alarm_alarmout_delay);
        alarmOutDelayLayout = findViewById(R.id.alarm_alarmout_delay_layout);
        alarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int curValue = alarmInfo.stuAlarmIn.stuEventHandler.nAlarmOutLatch;
                openDelaySetting(106, curValue, 0, 300, getString(R.string.remote_delay));
            }
        });

        // 报警输出通道
        alarmOutChannelText = (TextView) findViewById(R.id.alarm_alarmout_channel);
        alarmOutChannelLayout = findViewById(R.id.alarm_alarmout_channel_layout);
        alarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openChannelChooser(111);
            }
        });

        // 抓图
        snapImage = (ImageView) findViewById(R.id.alarm_alarmout_snap);

        snapChannelText = (TextView) findViewById(R.id.snap_channel);

        snapLayout = findViewById(R.id.alarm_alarmout_snap_layout);
        snapLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSwitch(snapImage);
            }
        });

        snapChannelChooseLayout = findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelChooseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openChannelChooser(112);
            }
        });

        // With a single channel there is nothing to choose, so the snapshot channel picker is
        // hidden.
        if (channelNames.length == 1) {
            snapChannelChooseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one-based, zero-padded names: num 3 gives the alarm-in string plus " 01", " 02" and "
     * 03". The array index equals the input index used by alarmInIndex.
     */
    private void buildAlarmInNames(int num) {
        String str = getString(R.string.remote_alarm_in);

        alarmInNames = new String[num];
        for (int i = 0; i < num; i++) {
            String name = str + String.format(Locale.US, " %02d", i + 1);
            alarmInNames[i] = name;
        }
    }

    /**
     * Posts to the UI thread, so the disconnect receiver can call it. The dialog cannot be
     * dismissed without its button, and with needFinish set the button leaves the page.
     */
    private void showErrorDialog(final int msg, final boolean needFinish) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page may have finished by the time the runnable runs; showing a dialog then
                // would fail.
                if (isFinishing()) {
                    return;
                }

                // Any exception from building or showing the dialog is printed and dropped,
                // leaving the page open.
                try {
                    new CommonAlertDialog.Builder(AlarmIpcOutsideActivity.this).setMessage(msg).setCancelable3(false)
                            .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {

                                @Override
                                public void onClick(CommonAlertDialog dialog, int which) {
                                    if (needFinish) {
                                        exitPage();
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
     * Same filtering as showRecordChannels but for the snapshot mask; indices past channelNames
     * are skipped.
     */
    private void showSnapChannels(int[] indice) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < indice.length; i++) {
            if (indice[i] < channelNames.length) {
                sb.append(channelNames[indice[i]] + " ");
            }
        }
        snapChannelText.setText(sb.toString());
    }

    /**
     * Besides hiding rows, it gives the record delay row the last-item background because the
     * record channel row below it is now hidden.
     */
    private void hideMultiInputViews() {
        if (!multiInput) {
            alarmChannelLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
            alarmOutChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Multi-select codes (109, 111, 112) pass the current mask as indices; single-select codes
     * (108, 110) add type 100 and pass the one current index. Any other code leaves both extras
     * null.
     */
    private void openChannelChooser(int requestCode) {
        Intent intent = new Intent();
        String[] names = null;
        int[] indice = null;
        CFG_ALARM_MSG_HANDLE msgHandle = alarmInfo.stuAlarmIn.stuEventHandler;

        switch (requestCode) {
            case 109:
                indice = CommonUtils2.bitmapToIndices(msgHandle.dwRecordMask);
                names = channelNames;
                break;
            case 112:
                indice = CommonUtils2.bitmapToIndices(msgHandle.dwSnapshot);
                names = channelNames;
                break;
            case 111:
                indice = CommonUtils2.bitmapToIndices(msgHandle.dwAlarmOutMask);
                names = alarmOutNames;
                break;
            case 110:
                // 单选
                intent.putExtra("type", 100);
                indice = new int[1];
                indice[0] = alarmInIndex;
                names = alarmInNames;
                break;
            case 108:
                // 单选
                intent.putExtra("type", 100);
                indice = new int[1];
                indice[0] = alarmInChannel;
                names = channelNames;
                break;
        }

        // The chooser returns its selection under "channelNum" for single-select and
        // "usefulChannel" for multi-select, as read in onActivityResult.
        intent.putExtra("usefulChannel", indice);
        intent.putExtra("channelNames", names);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Display-only: the mask in alarmInfo is not changed here.
     */
    private void showAlarmOutChannels(int[] indice) {

        if (alarmOutNames == null) {
            buildAlarmOutNames(indice);
        }

        // Still null when both loadData and this call had no indices, so the row keeps its
        // previous text.
        if (alarmOutNames == null) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < indice.length; i++) {
            if (indice[i] < alarmOutNames.length) {
                sb.append(alarmOutNames[indice[i]] + " ");
            }
        }
        alarmOutChannelText.setText(sb.toString());

    }

    /**
     * Expects detailImage's tag to be "on" or "off" already. Opening sets VISIBLE before the
     * slide-in animation; closing leaves visibility to the pushOutAnim listener.
     */
    private void toggleDetailPanel() {
        if (detailImage.getTag().equals("off")) {
            detailImage.setTag("on");
            detailImage.setSelected(true);

            detailParent.setVisibility(View.VISIBLE);
            detailParent.startAnimation(pushInAnim);

        } else {
            detailImage.setTag("off");
            detailImage.setSelected(false);
            detailParent.startAnimation(pushOutAnim);
        }
    }

    /**
     * The names carry the index values themselves, not positions: indices [1, 2, 3] give "... 01",
     * "... 02" and "... 03". An empty array returns early and leaves alarmOutNames unchanged.
     */
    private void buildAlarmOutNames(int[] indice) {
        int count = indice.length;
        if (count <= 0) {
            return;
        }
        String str = getString(R.string.fun_alarm_out);
        alarmOutNames = new String[count];
        for (int i = 0; i < count; i++) {
            String name = str + String.format(Locale.US, " %02d", indice[i]);
            alarmOutNames[i] = name;
        }

    }

    /**
     * Serialises the 7 by 6 schedule into 42 strings in the same day-major order that
     * applyTimeSections reads back from the request 102 result.
     */
    private void openTimeSettings() {
        ArrayList<String> times = new ArrayList<String>();
        CFG_TIME_SECTION[][] timeSecArr = alarmInfo.stuAlarmIn.stuEventHandler.stuTimeSection.stuTimeSection;
        for (int i = 0; i < 7; i++) { // 天
            for (int j = 0; j < 6; j++) {// 时间段

                // Example: mask 1 from 08:00:00 to 17:30:00 formats as "1 08:00:00-17:30:00".
                // Locale.US keeps the digits ASCII so Integer.parseInt can read them back.
                String curItem = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                        timeSecArr[i][j].dwRecordMask, timeSecArr[i][j].nBeginHour, timeSecArr[i][j].nBeginMin,
                        timeSecArr[i][j].nBeginSec, timeSecArr[i][j].nEndHour, timeSecArr[i][j].nEndMin,
                        timeSecArr[i][j].nEndSec);

                times.add(curItem);
            }
        }

        Intent intent = new Intent();
        intent.setClass(this, DetectShowActivity.class);
        intent.putStringArrayListExtra("time", times);
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * 加载初始数据
     */
    private void loadData() {

        // Without a device, channelNames is set to an empty array so initViews can still read its
        // length. The page then only reports the connect-timeout message.
        if (deviceHandle == null) {
            channelNames = new String[0];
            onSpeedChanged(R.string.common_msg_connect_timeout);
            return;
        }

        // Computed before message 101 is sent, but that message only runs after onCreate, once the
        // views it hides exist.
        if (alarmInCount > 1) {
            multiInput = true;
        } else {
            multiInput = false;
        }
        handler.sendEmptyMessage(101);

        // 报警输出编号从 1 开始
        int[] indice = new int[alarmOutCount];
        // Output indices start at 1: alarmOutCount 3 gives [1, 2, 3], which buildAlarmOutNames
        // turns into labels ending " 01" to " 03". A count of 0 leaves alarmOutNames null.
        for (int i = 0; i < alarmOutCount; i++) {
            indice[i] = i + 1;
        }

        // Input names, output names and channel names must all exist before the first message 100
        // is handled, because updateViews indexes into them.
        buildAlarmInNames(alarmInCount);
        buildAlarmOutNames(indice);
        List<String> channelNameList = ChannelDao2.getInstance().getNormalChannelNames(deviceId);
        channelNames = channelNameList.toArray(new String[0]);

        // diff is true, so the first draw uses the config passed in the intent; no device query
        // runs at startup.
        requestConfig(alarmInChannel, 0, true);
    }

    /**
     * 获得编辑选项，并保存
     */
    private void saveConfig() {
        showProgress(R.string.common_msg_wait, false);
        CFG_ALARM_MSG_HANDLE msgHandle = alarmInfo.stuAlarmIn.stuEventHandler;
        // The "on"/"off" tags are the source of truth for the switches. Delays, masks and time
        // sections were already written into alarmInfo in onActivityResult, so only the switches
        // are copied here. The result arrives in onExAlarmWriteResult.
        alarmInfo.stuAlarmIn.bEnable = startupImage.getTag().equals("on");
        alarmInfo.stuAlarmIn.nAlarmType = sensorImage.getTag().equals("on") ? 1 : 0;
        msgHandle.bFlashEnable = flashLightImage.getTag().equals("on");
        msgHandle.bRecordEnable = recordImage.getTag().equals("on");
        msgHandle.bAlarmOutEn = alarmOutImage.getTag().equals("on");
        msgHandle.bSnapshotEn = snapImage.getTag().equals("on");
        // Writes to alarmInChannel, the channel last chosen through request 108, not to
        // alarmInIndex.
        ExAlarmManager.getInstance().startWrite(deviceHandle, alarmInChannel, alarmInfo);
    }

    private void clearState() {

    }

    /**
     * Reached from both exitPage and onDestroy, so it can run twice for one page.
     */
    private void cleanup() {
        alarmSession.close();

        clearState();

        // Safe to repeat because the method nulls the field after the first unregister, and
        // unregisterReceiver would throw for a receiver that is no longer registered.
        unregisterDisconnectReceiver();
    }

    private void exitPage() {
        cleanup();

        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void unregisterDisconnectReceiver() {
        if (disconnectReceiver != null) {
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }

    /**
     * Handles only the "disconnect" action. It takes the lock so the paused check and the flag
     * cannot interleave with onPause or onResume.
     */
    private class DisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("disconnect")) {
                synchronized (lock) {
                    // While paused the dialog is deferred to onResume through the disconnected
                    // flag; otherwise, or before any lifecycle state is set, it shows now and
                    // closes the page.
                    if (pageState == PageState.Pause) {
                        disconnected = true;
                    } else {
                        showErrorDialog(R.string.dev_state_disconnected, true);
                    }
                }

                // Unregisters after the first disconnect, so later broadcasts are ignored for the
                // rest of the page's life.
                unregisterDisconnectReceiver();
            }
        }
    }

    /**
     * Answer to startQuery from requestConfig. On success the new config replaces alarmInfo and is
     * drawn through message 100 with the current channel and input index.
     */
    @Override
    public void onQueryResult(int ret, LoginHandle loginHandle, Integer channel, Integer alarmIn, CFG_EXALARMINPUT_INFO info) {
        dismissProgress();

        if (ret == 0) {
            alarmInfo = info;
            // Same flash rule as in requestConfig: a config without abFlashEn switches the flash
            // rows off for good.
            if (!alarmInfo.stuAlarmIn.stuEventHandler.abFlashEn) {
                flashLightEnabled = false;
            }

            Message msg = new Message();

            if (alarmInChannel == -1) {
                alarmInChannel = 0;
            }

            msg.what = 100;
            msg.arg1 = alarmInChannel;
            msg.arg2 = alarmInIndex;

            handler.sendMessage(msg);
        } else {
            // On failure alarmInfo keeps its previous content, so the views still show the old
            // channel's values.
            onSpeedChanged(R.string.common_msg_get_cfg_failed);
        }
    }

    /**
     * Result of startWrite from saveConfig: ret 0 reports success, and any other value reports
     * failure.
     */
    @Override
    public void onExAlarmWriteResult(int ret) {
        dismissProgress();

        onSpeedChanged(ret == 0 ? R.string.common_msg_save_cfg_success : R.string.common_msg_save_cfg_failed);
    }

    /**
     * Only RESULT_OK is handled, so cancelling a sub-screen leaves both the views and alarmInfo
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int delay;
        if (resultCode == Activity.RESULT_OK) {
            String second = getString(R.string.remote_second);
            // A missing data intent counts as a delay of 0 for the delay cases.
            delay = data != null ? data.getIntExtra("delay", 0) : 0;

            CFG_ALARM_MSG_HANDLE msgHandle = alarmInfo.stuAlarmIn.stuEventHandler;

            switch (requestCode) {
                case 102:
                    if (data != null) {
                        applyTimeSections(data.getStringArrayListExtra("time"));
                    }
                    break;
                case 103: // 防抖
                    dejitterText.setText(delay + second);
                    msgHandle.nEventLatch = delay;
                    break;
                case 104:
                    flashLightDelayText.setText(delay + second);
                    msgHandle.nFlashLatch = delay;
                    break;
                case 105:
                    recordDelayText.setText(delay + second);
                    msgHandle.nRecordLatch = delay;
                    break;
                case 106:
                    alarmOutDelayText.setText(delay + second);
                    msgHandle.nAlarmOutLatch = delay;
                    break;
                case 108: // 选择报警通道
                    if (data != null) {
                        // Changing the alarm channel is the only result that asks the device for a
                        // new config; the request follows directly.
                        alarmInChannel = data.getIntExtra("channelNum", 0);

                        requestConfig(alarmInChannel, alarmInIndex, false);
                    }
                    break;
                case 110: // 报警输入
                    if (data != null) {
                        int channel = data.getIntExtra("channelNum", 0);
                        // channelNum must be a valid index into alarmInNames, or the lookup
                        // throws.
                        alarmInText.setText(alarmInNames[channel]);
                        alarmInIndex = channel;
                        updateViews(alarmInChannel, alarmInIndex);
                    }
                    break;
                case 109: // 选择录像通道
                    if (data != null) {
                        int[] indice = data.getIntArrayExtra("usefulChannel");
                        // The old mask is passed along to indicesToBitmap together with the new
                        // indices.
                        msgHandle.dwRecordMask = CommonUtils2.indicesToBitmap(indice, msgHandle.dwRecordMask);
                        // The mask flag is set only for a non-empty selection; an empty one leaves
                        // the flag as it was but still updates the mask and the label.
                        if (indice.length > 0) {
                            msgHandle.abRecordMask = true;
                        }
                        showRecordChannels(indice);
                    }
                    break;
                case 111: // 报警输出
                    if (data != null) {
                        int[] indice = data.getIntArrayExtra("usefulChannel");
                        msgHandle.dwAlarmOutMask = CommonUtils2.indicesToBitmap(indice, msgHandle.dwAlarmOutMask);

                        if (indice.length > 0) {
                            msgHandle.abAlarmOutMask = true;
                        }

                        showAlarmOutChannels(indice);
                    }
                    break;
                case 112: // 抓图通道
                    if (data != null) {
                        int[] indice = data.getIntArrayExtra("usefulChannel");
                        msgHandle.dwSnapshot = CommonUtils2.indicesToBitmap(indice, msgHandle.dwSnapshot);

                        if (indice.length > 0) {
                            msgHandle.abSnapshot = true;
                        }

                        showSnapChannels(indice);
                    }
                    break;
            }

        }
    }

    /**
     * Order matters: initData fills the fields that loadData needs, setContentView comes before
     * any findViewById, and loadData comes before initViews because initViews reads channelNames.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        setContentView(R.layout.alarm_motion_config);

        loadData();
        initViews();

        // The receiver is registered last and unregistered in cleanup or after its first
        // disconnect.
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");

        disconnectReceiver = new DisconnectReceiver();
        registerReceiver(disconnectReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the page exits through exitPage with its cleanup and reverse
        // animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Under the lock, so a disconnect broadcast arriving now defers its dialog correctly.
        synchronized (lock) {
            pageState = PageState.Pause;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        synchronized (lock) {
            pageState = PageState.Resume;
            // Shows a deferred disconnect once and clears the flag, so later resumes do not repeat
            // the dialog.
            if (disconnected) {
                disconnected = false;
                showErrorDialog(R.string.dev_state_disconnected, true);
            }
        }

        // Set on every resume so query and write results from ExAlarmManager reach this page.
        ExAlarmManager.getInstance().setListener(this);
        super.onResume();
    }
}
