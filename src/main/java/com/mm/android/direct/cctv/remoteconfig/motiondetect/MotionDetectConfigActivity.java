/*
 * Lets the user edit the motion-detection settings of one device channel, held in a
 * CFG_MOTION_INFO that comes from the launching intent and is replaced by a query result when
 * another channel is chosen. Tapping a row either flips a switch or starts a helper activity
 * (value picker, channel chooser, weekly schedule, region editor) under a request code.
 * onActivityResult reads the returned extras, updates the row text and passes the value with
 * motionInfo to MotionDetectConfigSetter. While motionInfo is null, almost every action returns at
 * once and the rows are cleared. The title-bar save button sends the current motionInfo through
 * setConfig.
 */
package com.mm.android.direct.cctv.remoteconfig.motiondetect;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.motion.MotionQueryTask;
import com.mm.motion.MotionSetTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MotionDetectConfigActivity extends BaseActivity implements View.OnClickListener, MotionSetTask.MotionSetCallback,
        MotionQueryTask.MotionQueryCallback {
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and codes 105
     * to 109 all land in its default branch because they share the "delay" result extra. The
     * channel picker uses the literal 100 instead of a constant.
     */
    private static final int REQUEST_RECORD_CHOOSER = 101;
    private static final int REQUEST_ALARM_OUT_CHOOSER = 102;
    private static final int DETECT_SHOW_CODE = 103;
    private static final int DETECT_AREA_CODE = 104;
    private static final int REQUEST_DEJITTER_DELAY_SETTING = 105;
    private static final int REQUEST_SENSITIVE_SETTING = 106;
    private static final int REQUEST_FLASH_DELAY_SETTING = 107;
    private static final int REQUEST_RECORD_DELAY_SETTING = 108;
    private static final int REQUEST_ALARM_OUT_TIME_SETTING = 109;
    private static final int REQUEST_ALARM_SNAP_CHOOSER = 112;

    /**
     * 进入该class的intent
     */
    private int deviceId;
    /**
     * Looked up by deviceId and passed to MotionDetectConfigSetter for both the per-channel query
     * and the save.
     */
    private DeviceInfo deviceInfo;
    /**
     * Read only when the dejitter picker is opened, to choose its upper bound.
     */
    private int dvrType;

    /**
     * The initializer's true never takes effect, because loadIntentData overwrites it with the
     * intent extra, which defaults to false.
     */
    private boolean flashLightSupported = true;

    /**
     * 通道名称与报警输出通道名称
     */
    private String[] channelNames;
    /**
     * Labels built from the alarm-out count, one per output; an empty array hides every alarm-out
     * row in refreshViews.
     */
    private String[] alarmOutChannelNames;

    /**
     * Working copy of the channel's settings; every picker result and toggle is applied to it
     * before saving. A null value means no config is loaded: clicks are ignored and refreshViews
     * blanks the rows.
     */
    private CFG_MOTION_INFO motionInfo;
    /**
     * 正在保存的标识
     */
    private boolean saving = false;
    /**
     * Comes from the intent at start and from each query result afterwards, and sets the length of
     * alarmOutChannelNames.
     */
    private int alarmOutChannelCount;
    /**
     * Index into channelNames and into the ChannelDao2 channel list; it starts at
     * motionInfo.nChannelID and changes when the channel picker returns.
     */
    private int channelIndex;
    private LinearLayout moreConfigLayout;
    private RelativeLayout channelChooseLayout;
    private TextView channelChooseText;
    private RelativeLayout motionEnableLayout;
    private ImageView enableBtn;
    private ImageView moreConfigBtn;
    private RelativeLayout moreConfigBtnLayout;
    private RelativeLayout detectTimeLayout;
    private RelativeLayout dejitterLayout;
    private TextView dejitterTimeText;
    private RelativeLayout levelLayout;
    private TextView levelText;
    private RelativeLayout regionLayout;
    private RelativeLayout flashlightEnableLayout;
    private ImageView flashlightEnableBtn;
    private RelativeLayout flashlightTimeLayout;
    private TextView flashlightDelayText; // flashlight delay time
    private ImageView recordEnableBtn;
    private RelativeLayout recordChannelLayout;
    private TextView recordChannelText; // channels in records
    private RelativeLayout recordTimeLayout;
    private TextView recordTimeText; // delay time of records
    private RelativeLayout alarmoutEnableLayout;
    private ImageView alarmoutEnableBtn;
    private RelativeLayout alarmoutChannelLayout;
    private TextView alarmoutChannelText; // alarm out channels
    private RelativeLayout alarmoutTimeLayout;
    private TextView alarmoutTimeText; // delay time of alarm out
    private ImageView snapEnableBtn;
    private View snapChannelChooseLayout;
    private TextView snapChannelText;

    /**
     * 解析时间段字符串（格式：掩码 时:分:秒-时:分:秒）
     *
     * @param timeSectionStr
     *            时间段字符串
     * @return {@link CFG_TIME_SECTION}
     */
    private CFG_TIME_SECTION parseTimeSection(String timeSectionStr) {
        // Throws NumberFormatException or ArrayIndexOutOfBoundsException when the text does not
        // match the format that openDetectShow writes. Example: "3 08:00:00-18:30:15" gives mask
        // 3, begin 8:0:0, end 18:30:15.
        CFG_TIME_SECTION timeSection = new CFG_TIME_SECTION();
        String[] splits = timeSectionStr.split(" ");
        // The mask is the part before the first space; the time range is the part after it.
        timeSection.dwRecordMask = Integer.valueOf(splits[0]);
        String timeStr = splits[1];
        splits = timeStr.split("-");
        String startTime = splits[0];
        String endTime = splits[1];
        splits = startTime.split(":");
        String startHour = splits[0];
        String startMin = splits[1];
        String startSec = splits[2];
        splits = endTime.split(":");
        String endHour = splits[0];
        String endMin = splits[1];
        String endSec = splits[2];
        timeSection.nBeginHour = Integer.parseInt(startHour);
        timeSection.nBeginMin = Integer.parseInt(startMin);
        timeSection.nBeginSec = Integer.parseInt(startSec);

        timeSection.nEndHour = Integer.parseInt(endHour);
        timeSection.nEndMin = Integer.parseInt(endMin);
        timeSection.nEndSec = Integer.parseInt(endSec);
        return timeSection;
    }

    /**
     * 根据通道索引数组和通道名称数组拼接成字符串（中间用,隔开）
     *
     * @param indices
     *            通道索引数组
     * @param channelNames
     *            通道名字符串数组
     * @return 拼接好的字符串
     */
    private String joinChannelNames(int[] indices, String[] channelNames) {
        // First pass keeps only indices below channelNames.length, so the comma logic in the
        // second pass sees the real last item. Example: indices {0, 5, 2} with four names keeps
        // {0, 2} and gives names[0] + comma + names[2].
        List<Integer> temp = new ArrayList<Integer>();
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] < channelNames.length) {
                temp.add(indices[i]);
            }
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < temp.size(); i++) {
            int idx = temp.get(i);
            // Every name except the last gets the localized comma resource appended, so there is
            // no trailing separator.
            if (i != temp.size() - 1) {
                buffer.append(channelNames[idx]
                        + getString(R.string.common_title_comma));
            } else {
                buffer.append(channelNames[idx]);
            }
        }
        return buffer.toString();
    }

    private void loadIntentData() {
        // A missing deviceId extra becomes -1, which is then used for both the device lookup and
        // the channel-name lookup.
        deviceId = getIntent().getIntExtra("deviceId", -1);

        dvrType = getIntent().getIntExtra("dvrType", 0);
        deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);

        // The "motionDetect" extra must be present, because the next lines read
        // motionInfo.nChannelID from it without a null check.
        motionInfo = (CFG_MOTION_INFO) getIntent().getSerializableExtra("motionDetect");
        channelNames = ChannelDao2.getInstance().getNormalChannelNames(deviceId).toArray(new String[0]);
        alarmOutChannelCount = getIntent().getIntExtra("alarmout_channel", 0);
        alarmOutChannelNames = new String[alarmOutChannelCount];
        channelIndex = motionInfo.nChannelID;
        // Output labels are generated, not read from the device: a count of 3 gives the
        // channel-number string followed by " 01", " 02" and " 03".
        for (int i = 0; i < alarmOutChannelCount; i++) {
            alarmOutChannelNames[i] = getString(R.string.remote_chn_num) + " " + String.format("%02d", (i + 1));
        }
        flashLightSupported = getIntent().getBooleanExtra("flashLightInfo", false);
    }

    /**
     * 打开延迟设置界面
     *
     * @param requestCode
     *            请求代码
     * @param currentValue
     *            当前值
     * @param MIN
     *            最小值
     * @param MAX
     *            最大值
     * @param title
     *            配置项标题
     */
    private void openDelaySetting(int requestCode, int currentValue,
                                  int MIN, int MAX, String title) {
        // Without a loaded config there is nothing for the returned value to update, so the picker
        // is not opened.
        if (motionInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, DelaySettingActivity.class);
        // DelaySettingActivity gets the current value and the min/max bounds; onActivityResult
        // reads its answer from the "delay" extra for every request code that uses this opener.
        intent.putExtra("delay", currentValue);
        intent.putExtra("min", MIN);
        intent.putExtra("max", MAX);
        intent.putExtra("configTitle", title);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Serves both the top channel picker (type and request code 100, answer in "channelNum") and
     * the record and alarm-out choosers (type -1, answer in "usefulChannel"). The usefulChannels
     * array preselects entries.
     */
    private void openChannelChooser(int tittle, String[] channelName,
                                    int[] usefulChannels, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("type", tittle);
        intent.putExtra("channelNames", channelName);
        intent.putExtra("usefulChannel", usefulChannels);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void showSnapChannels(int[] snapshot) {
        StringBuffer buffer = new StringBuffer();
        // Unlike joinChannelNames, names are separated by spaces and there is a trailing space;
        // indices at or above the name count are skipped.
        for (int i = 0; i < snapshot.length; i++) {
            int channel = snapshot[i];
            if (channel < channelNames.length) {
                buffer.append(channelNames[channel] + " ");
            }
        }
        snapChannelText.setText(buffer.toString());
    }

    private void initViews() {
        // title bar
        TextView centerText = (TextView) findViewById(R.id.title_center);
        // The title bar's left image is the back action and the right image is save; both send
        // clicks to onClick through this listener.
        centerText.setText(R.string.remote_type_video_detect_motion);
        ImageView backBtn = (ImageView) findViewById(R.id.title_left_image);
        backBtn.setBackgroundResource(R.drawable.title_btn_back);
        backBtn.setOnClickListener(this);
        ImageView saveBtn = (ImageView) findViewById(R.id.title_right_image);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setBackgroundResource(R.drawable.title_save_btn);
        saveBtn.setOnClickListener(this);

        moreConfigLayout = (LinearLayout) findViewById(R.id.more_config_layout);
        channelChooseLayout = (RelativeLayout) findViewById(R.id.channel_choose_layout);
        channelChooseText = (TextView) findViewById(R.id.channel_choose_text);
        motionEnableLayout = (RelativeLayout) findViewById(R.id.motion_enable_layout);
        enableBtn = (ImageView) findViewById(R.id.enable_btn);
        moreConfigBtn = (ImageView) findViewById(R.id.more_config_btn);
        moreConfigBtnLayout = (RelativeLayout) findViewById(R.id.more_config_btn_layout);
        detectTimeLayout = (RelativeLayout) findViewById(R.id.detect_time_layout);
        dejitterLayout = (RelativeLayout) findViewById(R.id.dejitter_layout);
        dejitterTimeText = (TextView) findViewById(R.id.dejitter_time);
        levelLayout = (RelativeLayout) findViewById(R.id.level_layout);
        levelText = (TextView) findViewById(R.id.level_text);
        regionLayout = (RelativeLayout) findViewById(R.id.region_layout);

        flashlightEnableLayout = (RelativeLayout) findViewById(R.id.flashlight_enable_layout);
        flashlightEnableBtn = (ImageView) findViewById(R.id.flashlight_enable_btn);
        flashlightTimeLayout = (RelativeLayout) findViewById(R.id.flashlight_time_layout);
        flashlightDelayText = (TextView) findViewById(R.id.flashlight_delay_time);
        RelativeLayout recordEnableLayout = (RelativeLayout) findViewById(R.id.record_enable_layout);
        recordEnableBtn = (ImageView) findViewById(R.id.record_enable_btn);
        recordChannelLayout = (RelativeLayout) findViewById(R.id.record_channel_layout);
        recordChannelText = (TextView) findViewById(R.id.record_channel_text);
        recordTimeLayout = (RelativeLayout) findViewById(R.id.record_time_layout);
        recordTimeText = (TextView) findViewById(R.id.record_time_text);

        alarmoutEnableLayout = (RelativeLayout) findViewById(R.id.alarmout_enable_layout);
        alarmoutEnableBtn = (ImageView) findViewById(R.id.alarmout_enable_btn);
        alarmoutChannelLayout = (RelativeLayout) findViewById(R.id.alarmout_channel_layout);
        alarmoutChannelText = (TextView) findViewById(R.id.alarmout_channel_text);
        alarmoutTimeLayout = (RelativeLayout) findViewById(R.id.alarmout_time_layout);
        alarmoutTimeText = (TextView) findViewById(R.id.alarmout_time_text);
        View snaptshotLayout = findViewById(R.id.snapt_layout);
        snapEnableBtn = (ImageView) findViewById(R.id.snapt_enable);
        snapChannelChooseLayout = findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelText = (TextView) findViewById(R.id.snap_channel);
        // The snapshot channel row has its own listener, so it has no case in onClick's switch.
        snapChannelChooseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChannelChooserFor(REQUEST_ALARM_SNAP_CHOOSER);
            }
        });
        // Every row here sends clicks to onClick, which dispatches on the view id.
        channelChooseLayout.setOnClickListener(this);
        motionEnableLayout.setOnClickListener(this);
        recordEnableLayout.setOnClickListener(this);
        motionEnableLayout.setOnClickListener(this);
        moreConfigBtnLayout.setOnClickListener(this);
        detectTimeLayout.setOnClickListener(this);
        dejitterLayout.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        flashlightEnableLayout.setOnClickListener(this);
        flashlightTimeLayout.setOnClickListener(this);
        recordChannelLayout.setOnClickListener(this);
        recordTimeLayout.setOnClickListener(this);
        alarmoutEnableLayout.setOnClickListener(this);
        alarmoutChannelLayout.setOnClickListener(this);
        alarmoutTimeLayout.setOnClickListener(this);
        snaptshotLayout.setOnClickListener(this);
    }

    /**
     * Returns without doing anything while motionInfo is null, like the other openers.
     */
    private void openChannelChooserFor(int which) {
        // Opens ChannelChooseActivity with the channels currently set in the event handler
        // preselected. It sets no "type" extra, unlike openChannelChooser.
        if (motionInfo == null) {
            return;
        }
        Intent intent = new Intent();
        String[] channelNames = null;
        int[] indices = null;
        CFG_ALARM_MSG_HANDLE handler = motionInfo.stuEventHandler;

        // Only the snapshot chooser is handled; any other code would start the chooser with both
        // arrays null.
        switch (which) {
            case REQUEST_ALARM_SNAP_CHOOSER:
                channelNames = this.channelNames;
                // Preselection is the int array that CommonUtils2.bitmapToIndices derives from the
                // snapshot mask.
                indices = CommonUtils2.bitmapToIndices(handler.dwSnapshot);
                break;
        }
        intent.putExtra("usefulChannel", indices);
        intent.putExtra("channelNames", channelNames);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, which);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void exitActivity() {
        finish();
        // Uses the reverse of the slide animation used when helper screens are opened; the back
        // key also comes here through onKeyDown.
        overridePendingTransition(R.anim.activity_right_back,
                R.anim.activity_left_back);
    }

    private void clearMotionViews() {
        // Setting motionInfo to null makes every click guard and saveConfig return early until a
        // query delivers a new config.
        motionInfo = null;
        dejitterTimeText.setText("");
        levelText.setText("");
        recordEnableBtn.setSelected(false);
        recordChannelText.setText("");
        recordTimeText.setText("");
        alarmoutEnableBtn.setSelected(false);
        alarmoutChannelText.setText("");
        alarmoutTimeText.setText("");
        snapEnableBtn.setSelected(false);
    }

    private void refreshViews() {
        // channel
        channelChooseText.setText(joinChannelNames(new int[]{channelIndex},
                channelNames));
        // motion detect
        if (motionInfo == null) {
            clearMotionViews();
            return;
        }
        if (motionInfo.bEnable) {
            enableBtn.setSelected(true);
        } else {
            enableBtn.setSelected(false);
        }
        String second = getString(R.string.remote_second);
        CFG_ALARM_MSG_HANDLE eventHandler = motionInfo.stuEventHandler;
        // more config
        // dejitter delay time
        dejitterTimeText.setText(String.valueOf(eventHandler.nEventLatch)
                + second);
        // level
        if (motionInfo.abDetectRegion) {
            // In region mode the sensitivity comes from the first region only; otherwise it comes
            // from the top-level nSenseLevel. The same split is used for the picker bounds in
            // onClick and for saving the area result.
            levelText.setText(String.valueOf(motionInfo.stuRegion[0].nSenseLevel));
        } else {
            levelText.setText(String.valueOf(motionInfo.nSenseLevel));
        }
        // flashlight time
        if (flashLightSupported) {
            flashlightEnableBtn.setSelected(eventHandler.bFlashEnable);
            flashlightDelayText.setText(eventHandler.nFlashLatch + second);
        } else {
            flashlightEnableLayout.setVisibility(View.GONE);
            flashlightTimeLayout.setVisibility(View.GONE);
        }
        // record
        recordEnableBtn.setSelected(eventHandler.bRecordEnable);
        recordChannelText.setText(joinChannelNames(
                CommonUtils2.bitmapToIndices(eventHandler.dwRecordMask), channelNames));
        recordTimeText.setText(eventHandler.nRecordLatch + second);
        // alarm out, hidden when there is no alarm out channel
        if (alarmOutChannelNames.length == 0) {
            alarmoutEnableLayout.setVisibility(View.GONE);
            alarmoutTimeLayout.setVisibility(View.GONE);
            alarmoutChannelLayout.setVisibility(View.GONE);
        } else {
            alarmoutEnableLayout.setVisibility(View.VISIBLE);
            alarmoutTimeLayout.setVisibility(View.VISIBLE);
            alarmoutChannelLayout.setVisibility(View.VISIBLE);
            alarmoutEnableBtn.setSelected(eventHandler.bAlarmOutEn);
            alarmoutChannelText
                    .setText(joinChannelNames(
                            CommonUtils2.bitmapToIndices(eventHandler.dwAlarmOutMask),
                            alarmOutChannelNames));
            alarmoutTimeText.setText(eventHandler.nAlarmOutLatch + second);
        }
        // snapshot
        showSnapChannels(CommonUtils2.bitmapToIndices(eventHandler.dwSnapshot));
        snapEnableBtn.setSelected(eventHandler.bSnapshotEn);
        // With one channel there is nothing to choose, so the channel pickers are hidden; this
        // runs last and overrides the alarm-out visibility set above.
        if (channelNames.length == 1) {
            channelChooseLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            alarmoutChannelLayout.setVisibility(View.GONE);
            snapChannelChooseLayout.setVisibility(View.GONE);
        }
    }

    private void toggleMotionEnabled() {
        if (motionInfo == null) {
            return;
        }
        // The switch's selected state is the source of the new value, so the UI and motionInfo
        // only stay in step if every change goes through this toggle or refreshViews.
        boolean enable = !enableBtn.isSelected();
        enableBtn.setSelected(enable);
        MotionDetectConfigSetter.getInstance().setEnable(motionInfo, enable);
    }

    private void toggleMoreConfig() {
        if (motionInfo == null) {
            return;
        }
        // Only shows or hides the extra settings block and the arrow state; no configuration value
        // changes.
        if (moreConfigBtn.isSelected()) {
            moreConfigBtn.setSelected(false);
            moreConfigLayout.setVisibility(View.GONE);
        } else {
            moreConfigBtn.setSelected(true);
            moreConfigLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openDetectShow() {
        if (motionInfo == null) {
            return;
        }
        List<String> times = new ArrayList<String>();
        CFG_TIME_SECTION[][] timeSection = motionInfo.stuTimeSection;
        // Flattens the fixed 7 by 6 grid (7 days, 6 slots) row by row into 42 strings, so day i,
        // slot j sits at index i * 6 + j, the same order onActivityResult reads back.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                // Locale.US keeps ASCII digits so that parseTimeSection can parse the strings with
                // Integer.parseInt. Example: mask 1 from 00:00:00 to 23:59:59 becomes "1
                // 00:00:00-23:59:59".
                times.add(String.format(
                        Locale.US,
                        "%d %02d:%02d:%02d-%02d:%02d:%02d",
                        timeSection[i][j].dwRecordMask,
                        timeSection[i][j].nBeginHour,
                        timeSection[i][j].nBeginMin,
                        timeSection[i][j].nBeginSec,
                        timeSection[i][j].nEndHour,
                        timeSection[i][j].nEndMin,
                        timeSection[i][j].nEndSec));
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, DetectShowActivity.class);
        intent.putStringArrayListExtra("time", (ArrayList<String>) times);
        startActivityForResult(intent, DETECT_SHOW_CODE);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void openDetectArea() {
        if (motionInfo == null) {
            return;
        }
        // Region mode always proceeds; grid mode needs a non-zero row and column count for the
        // area editor to draw, otherwise an error message is shown instead.
        if (!motionInfo.abDetectRegion && (motionInfo.nMotionRow == 0 || motionInfo.nMotionCol == 0)) {
            /**
             * 当该字段为false并且行列为0时需要弹出返回异常提示
             */
            onSpeedChanged(R.string.common_msg_return_data_error);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("motionDetect", motionInfo);
        // Looks up the channel at channelIndex in the ChannelDao2 list and sends its part type to
        // the area editor.
        intent.putExtra("channel_id", ChannelDao2.getInstance().getChannels(deviceId).get(channelIndex).getPartType());
        intent.setClass(this, DetectAreaActivity.class);
        startActivityForResult(intent, DETECT_AREA_CODE);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void toggleFlashlight() {
        if (motionInfo == null) {
            return;
        }
        // Same pattern as toggleMotionEnabled: flip the switch, then write the new value into
        // motionInfo.
        boolean enable = !flashlightEnableBtn.isSelected();
        flashlightEnableBtn.setSelected(enable);
        MotionDetectConfigSetter.getInstance().setFlashEnable(motionInfo,
                enable);
    }

    private void toggleRecord() {
        if (motionInfo == null) {
            return;
        }
        boolean enable = !recordEnableBtn.isSelected();
        recordEnableBtn.setSelected(enable);
        MotionDetectConfigSetter.getInstance()
                .setRecordEnable(motionInfo, enable);
    }

    private void toggleAlarmOut() {
        if (motionInfo == null) {
            return;
        }
        boolean enable = !alarmoutEnableBtn.isSelected();
        alarmoutEnableBtn.setSelected(enable);
        MotionDetectConfigSetter.getInstance().setAlarmOutEnable(motionInfo,
                enable);
    }

    private void toggleSnapshot() {
        if (motionInfo == null) {
            return;
        }
        boolean enable = !snapEnableBtn.isSelected();
        snapEnableBtn.setSelected(enable);
        MotionDetectConfigSetter.getInstance().setSnapshotEnable(motionInfo,
                enable);
    }

    private void saveConfig() {
        if (motionInfo == null) {
            return;
        }
        // The saving flag drops repeated taps while a save is in progress; only onResult(int)
        // clears it, so later saves stay blocked until that callback runs.
        if (saving)
            return;
        saving = true;
        showProgress(R.string.common_msg_save_cfg, false);
        // The activity passes itself as the callback for the save result.
        MotionDetectConfigSetter.getInstance().setConfig(deviceInfo,
                channelIndex, motionInfo, this);
    }

    @Override
    public void onResult(int result, LoginHandle loginHandle,
                         int alarmOutCount, CFG_MOTION_INFO info) {
        // If the screen is closing, only the progress indicator is removed and the result is not
        // applied.
        if (isFinishing()) {
            dismissProgress();
            return;
        }
        // The config and alarm-out count are stored before the result is checked; on failure
        // clearMotionViews sets motionInfo back to null.
        motionInfo = info;
        alarmOutChannelCount = alarmOutCount;
        // Labels are rebuilt because a newly chosen channel can report a different number of
        // alarm-out outputs.
        alarmOutChannelNames = new String[alarmOutChannelCount];
        for (int i = 0; i < alarmOutChannelCount; i++) {
            alarmOutChannelNames[i] = getString(R.string.remote_chn_num) + " " + String.format("%02d", (i + 1));
        }
        if (result == 0) {
            refreshViews();
        } else {
            clearMotionViews();
            showToast(ErrorMessageUtils.getErrorMessage(20003, this));
        }
        dismissProgress();
    }

    @Override
    public void onResult(int message) {
        // Zero means success; any other code shows the generic save error, with a no-permission
        // note first for one specific code.
        if (message == 0) {
            onSpeedChanged(R.string.common_msg_save_cfg_success);
        } else {
            if (message == -2147483623){
                showToast(getString(R.string.common_msg_no_permission) + "," + ErrorMessageUtils.getErrorMessage(20004, this));
            } else {
                showToast(ErrorMessageUtils.getErrorMessage(20004, this));
            }
        }
        dismissProgress();
        // Cleared whatever the outcome, so a failed save can be tried again.
        saving = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are dropped before any request code is looked at, including
        // cancelled pickers that return no data.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // channel choose
            case 100:
                if (resultCode == RESULT_OK) {
                    // Switching channels asks the device for that channel's config; the label
                    // changes at once, and the rows refresh when the query's onResult arrives.
                    showProgress(R.string.common_msg_get_cfg, false);
                    channelIndex = data.getIntExtra("channelNum", 0);
                    channelChooseText.setText(channelNames[channelIndex]);
                    MotionDetectConfigSetter.getInstance().queryConfig(
                            deviceInfo, channelIndex, this);
                }
                break;
            // time config
            case DETECT_SHOW_CODE:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> timeStr = data
                            .getStringArrayListExtra("time");
                    // Rebuilds the grid from the 42 returned strings using the same index i * 6 +
                    // j that openDetectShow wrote, for example day 2, slot 3 at index 15.
                    CFG_TIME_SECTION[][] timeSection = new CFG_TIME_SECTION[7][6];
                    if (timeStr != null) {
                        for (int i = 0; i < 7; i++) {
                            for (int j = 0; j < 6; j++) {
                                String time = timeStr.get(i * 6 + j);
                                timeSection[i][j] = parseTimeSection(time);
                            }
                        }
                    }
                    MotionDetectConfigSetter.getInstance().setTimeSection(
                            motionInfo, timeSection);
                }
                break;
            // area config
            case DETECT_AREA_CODE:
                if (resultCode == RESULT_OK) {
                    CFG_MOTION_INFO tempInfo = (CFG_MOTION_INFO) data
                            .getSerializableExtra("motionDetect");
                    // Only the region bytes are copied from the editor's returned copy, chosen by
                    // region mode as in refreshViews; other fields of tempInfo are ignored.
                    if (motionInfo.abDetectRegion) {
                        MotionDetectConfigSetter.getInstance().setDetectRegion(
                                motionInfo, tempInfo.stuRegion[0].byRegion);
                    } else {
                        MotionDetectConfigSetter.getInstance().setDetectRegion(
                                motionInfo, tempInfo.byRegion);
                    }
                }
                break;
            // record channel config
            case REQUEST_RECORD_CHOOSER:
                if (resultCode == RESULT_OK) {
                    int[] usefulChannels = data
                            .getIntArrayExtra("usefulChannel");
                    // The record mask flag is set so that the new channel list is sent along with
                    // the config.
                    motionInfo.stuEventHandler.abRecordMask = true;
                    MotionDetectConfigSetter.getInstance().setRecordMask(
                            motionInfo, usefulChannels);
                    recordChannelText.setText(joinChannelNames(usefulChannels,
                            channelNames));
                }
                break;
            case REQUEST_ALARM_OUT_CHOOSER:
                if (resultCode == RESULT_OK) {
                    int[] usefulChannels = data
                            .getIntArrayExtra("usefulChannel");
                    MotionDetectConfigSetter.getInstance().setAlarmOutMask(
                            motionInfo, usefulChannels);
                    alarmoutChannelText.setText(joinChannelNames(usefulChannels,
                            alarmOutChannelNames));
                }
                break;
            case REQUEST_ALARM_SNAP_CHOOSER:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // snapshot channels
                        CFG_ALARM_MSG_HANDLE handler = motionInfo.stuEventHandler;
                        int[] snapUsefulChannels = data.getIntArrayExtra("usefulChannel");
                        // The previous mask is passed along with the chosen indices to build the
                        // new snapshot mask.
                        handler.dwSnapshot = CommonUtils2.indicesToBitmap(snapUsefulChannels, handler.dwSnapshot);
                        // abSnapshot is set only when at least one channel is chosen; an empty
                        // choice leaves the flag unchanged.
                        if (snapUsefulChannels.length > 0) {
                            handler.abSnapshot = true;
                        }
                        showSnapChannels(snapUsefulChannels);
                    }
                }
                break;
            // delay and sensitivity config
            default:
                if (resultCode == RESULT_OK) {
                    String timeStr = getString(R.string.remote_second);
                    // Every value picker answers in the "delay" extra, including sensitivity, and
                    // a missing extra counts as 0.
                    int value = 0;
                    if (data != null) {
                        value = data.getIntExtra("delay", 0);
                    }
                    // Each case updates its row text and then the matching field in motionInfo;
                    // unknown request codes change nothing.
                    switch (requestCode) {
                        case REQUEST_DEJITTER_DELAY_SETTING:
                            dejitterTimeText.setText(value + timeStr);
                            MotionDetectConfigSetter.getInstance()
                                    .setEventLatch(motionInfo, value);
                            break;
                        case REQUEST_SENSITIVE_SETTING:
                            levelText.setText(String.valueOf(value));
                            MotionDetectConfigSetter.getInstance()
                                    .setSenseLevel(motionInfo, value);
                            break;
                        case REQUEST_FLASH_DELAY_SETTING:
                            flashlightDelayText.setText(value + timeStr);
                            MotionDetectConfigSetter.getInstance()
                                    .setFlashLatch(motionInfo, value);
                            break;
                        case REQUEST_RECORD_DELAY_SETTING:
                            recordTimeText.setText(value + timeStr);
                            MotionDetectConfigSetter.getInstance()
                                    .setRecordLatch(motionInfo, value);
                            break;
                        case REQUEST_ALARM_OUT_TIME_SETTING:
                            alarmoutTimeText.setText(value + timeStr);
                            MotionDetectConfigSetter.getInstance()
                                    .setAlarmOutLatch(motionInfo, value);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_image:
                exitActivity();
                break;
            case R.id.title_right_image:
                saveConfig();
                break;
            case R.id.channel_choose_layout:
                // The channel picker gets the current channel as its only preselection, and 100 is
                // both its type and its request code.
                openChannelChooser(100, channelNames,
                        new int[]{channelIndex}, 100);
                break;
            case R.id.motion_enable_layout:
                toggleMotionEnabled();
                break;
            case R.id.snapt_layout:
                toggleSnapshot();
                break;
            case R.id.more_config_btn_layout:
                toggleMoreConfig();
                break;
            case R.id.detect_time_layout:
                openDetectShow();
                break;
            case R.id.dejitter_layout:
                // Returning here ends onClick early; the picker is only offered once a config is
                // loaded.
                if (motionInfo == null) {
                    return;
                }
                int maxValue;
                // The dejitter upper bound depends on dvrType: 100 seconds when it is 20,
                // otherwise 600.
                if (20 == dvrType) {
                    maxValue = 100;
                } else {
                    maxValue = 600;
                }
                openDelaySetting(REQUEST_DEJITTER_DELAY_SETTING,
                        motionInfo.stuEventHandler.nEventLatch, 0, maxValue,
                        getString(R.string.remote_dejitter));
                break;
            case R.id.level_layout:
                if (motionInfo == null) {
                    return;
                }
                int currentLevel = 0;
                int minValue;
                // Sensitivity bounds follow the mode: 0 to 100 when regions are used, 1 to 6
                // otherwise.
                if (motionInfo.abDetectRegion) {
                    currentLevel = motionInfo.stuRegion[0].nSenseLevel;
                    minValue = 0;
                    maxValue = 100;
                } else {
                    currentLevel = motionInfo.nSenseLevel;
                    minValue = 1;
                    maxValue = 6;
                }
                openDelaySetting(REQUEST_SENSITIVE_SETTING, currentLevel,
                        minValue, maxValue,
                        getString(R.string.remote_sensitivity));
                break;
            case R.id.region_layout:
                openDetectArea();
                break;
            case R.id.record_enable_layout:
                toggleRecord();
                break;
            case R.id.flashlight_enable_layout:
                toggleFlashlight();
                break;
            case R.id.flashlight_time_layout:
                if (motionInfo == null) {
                    return;
                }
                // Flash and record delays are limited to 10 to 300 seconds, and the alarm-out
                // delay to 0 to 300.
                openDelaySetting(REQUEST_FLASH_DELAY_SETTING,
                        motionInfo.stuEventHandler.nFlashLatch, 10, 300,
                        getString(R.string.remote_delay));
                break;
            case R.id.record_channel_layout:
                if (motionInfo == null) {
                    return;
                }
                // Type -1 marks a multi-select chooser; the current record mask is turned into
                // preselected indices.
                openChannelChooser(-1, channelNames,
                        CommonUtils2.bitmapToIndices(motionInfo.stuEventHandler.dwRecordMask),
                        REQUEST_RECORD_CHOOSER);
                break;
            case R.id.record_time_layout:
                if (motionInfo == null) {
                    return;
                }
                openDelaySetting(REQUEST_RECORD_DELAY_SETTING,
                        motionInfo.stuEventHandler.nRecordLatch, 10, 300,
                        getString(R.string.remote_delay));
                break;
            case R.id.alarmout_enable_layout:
                toggleAlarmOut();
                break;
            case R.id.alarmout_channel_layout:
                if (motionInfo == null) {
                    return;
                }
                // Preselection uses alarm-out labels, so returned indices count outputs, not video
                // channels.
                openChannelChooser(-1, alarmOutChannelNames,
                        CommonUtils2.bitmapToIndices(motionInfo.stuEventHandler.dwAlarmOutMask),
                        REQUEST_ALARM_OUT_CHOOSER);
                break;
            case R.id.alarmout_time_layout:
                if (motionInfo == null) {
                    return;
                }
                openDelaySetting(REQUEST_ALARM_OUT_TIME_SETTING,
                        motionInfo.stuEventHandler.nAlarmOutLatch, 0, 300,
                        getString(R.string.remote_delay));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initViews, because findViewById needs the layout.
        // loadIntentData must also run before refreshViews, which reads motionInfo, channelNames
        // and the alarm-out labels.
        CommonUtils3.initAppConfig(this);
        setContentView(R.layout.motiondetect_config);
        loadIntentData();
        initViews();
        refreshViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitActivity so that it plays the same closing animation as
        // the title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
