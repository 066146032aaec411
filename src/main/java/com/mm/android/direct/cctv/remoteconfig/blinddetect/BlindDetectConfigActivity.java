/*
 * Edits one channel's blind (shelter) detection settings for a device and saves them back.
 * onCreate reads the device, channel names and an initial CFG_SHELTER_INFO from the launching
 * intent, binds the views, then draws them with refreshViews. Clicks either flip a flag in
 * shelterInfo through BlindDetectController or open a child activity under a request code;
 * onActivityResult writes each returned value into the same shelterInfo. Picking another channel
 * fetches its config asynchronously into onShelterResult, and saving reports back through
 * onShelterSet. The click handlers and pickers that edit shelterInfo return early while it is
 * null, so nothing can be edited until a config has loaded.
 */
package com.mm.android.direct.cctv.remoteconfig.blinddetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.a.b.shelter.GetShelterTask;
import com.mm.a.b.shelter.SetShelterTask;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlindDetectConfigActivity extends BaseActivity implements View.OnClickListener, GetShelterTask.GetShelterCallback, SetShelterTask.SetShelterCallback {

    /**
     * Device whose config is read and written, looked up from the "deviceId" intent extra and
     * passed to every controller get or save call.
     */
    private DeviceInfo deviceHandle;

    private RelativeLayout recordTimeLayout;
    private RelativeLayout recordChannelLayout;
    private RelativeLayout alarmoutChannelLayout;
    private RelativeLayout channelChooseLayout;
    private RelativeLayout blindEnableLayout;
    private RelativeLayout moreConfigBtnLayout;
    private RelativeLayout detectTimeLayout;
    private RelativeLayout alarmoutTimeLayout;
    private RelativeLayout alarmoutEnableLayout;

    private TextView channelChooseText;
    private TextView recordTimeText;
    private TextView recordChannelText;
    private TextView alarmoutTimeText;
    private TextView alarmoutChannelText;

    private LinearLayout moreConfigLayout;

    private ImageView enableBtn;
    private ImageView moreConfigBtn;
    private ImageView recordEnableBtn;
    private ImageView alarmoutEnableBtn;
    private ImageView snaptEnableBtn;

    /**
     * The config being edited in place, shared by every handler. It is null after clearConfig or a
     * failed fetch. Edits stay local until saveConfig sends the whole object.
     */
    private CFG_SHELTER_INFO shelterInfo;

    /**
     * Display names of the device's normal channels, indexed by channel number. They label the
     * channel, record and snapshot pickers.
     */
    private String[] channelNames;
    /**
     * Generated labels for alarm-out outputs, one per output. The array is rebuilt whenever the
     * output count changes, and an empty array hides the alarm-out rows.
     */
    private String[] alarmoutChannelNames;
    private int alarmoutChannelCount;
    /**
     * Channel whose config is shown. It is initialised from the loaded config and replaced when
     * the channel picker returns.
     */
    private int channelId;
    /**
     * Set while a save is in flight so repeated save taps are ignored; onShelterSet clears it.
     */
    private boolean saving = false;

    private View snapChannelLayout;
    private TextView snapChannelText;

    /**
     * Parses the "mask HH:MM:SS-HH:MM:SS" text that openDetectTime writes for each time section.
     * For example, "1 08:00:00-17:30:00" gives mask 1, begin 8:00:00 and end 17:30:00. Malformed
     * text throws, because no part of it is checked.
     */
    private CFG_TIME_SECTION parseTimeSection(String config) {
        CFG_TIME_SECTION section = new CFG_TIME_SECTION();
        String[] time = config.split(" ");
        section.dwRecordMask = Integer.valueOf(time[0]);
        String[] strings = time[1].split("-");
        String[] start = strings[0].split(":");
        String[] end = strings[1].split(":");
        section.nBeginHour = Integer.parseInt(start[0]);
        section.nBeginMin = Integer.parseInt(start[1]);
        section.nBeginSec = Integer.parseInt(start[2]);
        section.nEndHour = Integer.parseInt(end[0]);
        section.nEndMin = Integer.parseInt(end[1]);
        section.nEndSec = Integer.parseInt(end[2]);
        return section;
    }

    /**
     * Builds the comma-separated label for a set of channel indices. Indices at or beyond
     * names.length are dropped first, so the separator is never added after the last kept name.
     * For example, indices {0, 3, 1} with two names keeps {0, 1} and gives name0 + comma + name1.
     */
    private String joinChannelNames(int[] indices, String[] names) {
        List<Integer> useful = new ArrayList<>();
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] < names.length) {
                useful.add(indices[i]);
            }
        }
        StringBuffer channelsName = new StringBuffer();
        for (int i = 0; i < useful.size(); i++) {
            int index = useful.get(i);
            String channel = (i == useful.size() - 1) ? names[index] : names[index] + getString(R.string.common_title_comma);
            channelsName.append(channel);
        }
        return channelsName.toString();
    }

    /**
     * Must run before initViews and refreshViews. The intent has to carry a config under
     * "motionDetect", because its channel id is read without a null check.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        int deviceId = intent.getIntExtra("deviceId", -1);
        deviceHandle = DeviceDao2.getInstance().getDeviceById(deviceId);
        shelterInfo = (CFG_SHELTER_INFO) intent.getSerializableExtra("motionDetect");

        channelNames = ChannelDao2.getInstance().getNormalChannelNames(deviceId).toArray(new String[0]);
        // Alarm-out labels are the channel-number string plus a two-digit index, so a count of 3
        // gives labels ending in 01, 02 and 03. onShelterResult repeats the same scheme.
        alarmoutChannelCount = getIntent().getIntExtra("alarmout_channel", 0);
        alarmoutChannelNames = new String[alarmoutChannelCount];
        channelId = shelterInfo.nChannelID;
        int i = 0;
        for (i = 0; i < alarmoutChannelCount; i++) {
            String numString = getString(R.string.remote_chn_num);
            String str = numString + " " + String.format("%02d", i + 1);
            alarmoutChannelNames[i] = str;
        }
    }

    /**
     * Opens the delay editor with the current value and its allowed range. The chosen value comes
     * back in onActivityResult as the "delay" extra under requestCode.
     */
    private void startDelaySetting(int requestCode, int delay, int minDelayTime, int maxDelayTime, String title) {
        if (shelterInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, DelaySettingActivity.class);
        intent.putExtra("delay", delay);
        intent.putExtra("min", minDelayTime);
        intent.putExtra("max", maxDelayTime);
        intent.putExtra("configTitle", title);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Opens the channel picker with the names and the currently selected indices. The picker's
     * choice returns under requestCode as "channelNum" or "usefulChannel".
     */
    private void startChannelChoose(int channelIndex, String[] channelNames, int[] usefulChannel, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("type", channelIndex);
        intent.putExtra("channelNames", channelNames);
        intent.putExtra("usefulChannel", usefulChannel);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Unlike joinChannelNames, this separates names with a trailing space each. It also skips
     * indices past the end of channelNames.
     */
    private void showSnapChannels(int[] dwSnapshot) {
        StringBuffer channels = new StringBuffer();
        for (int i = 0; i < dwSnapshot.length; i++) {
            int index = dwSnapshot[i];
            if (index < channelNames.length) {
                channels.append(channelNames[index] + " ");
            }
        }
        snapChannelText.setText(channels.toString());
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.title_center);
        titleText.setText(R.string.remote_type_video_detect_blind);
        ImageView backView = (ImageView) findViewById(R.id.title_left_image);
        backView.setBackgroundResource(R.drawable.title_btn_back);
        backView.setOnClickListener(this);
        ImageView saveButton = (ImageView) findViewById(R.id.title_right_image);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setBackgroundResource(R.drawable.title_save_btn);
        saveButton.setOnClickListener(this);

        moreConfigLayout = (LinearLayout) findViewById(R.id.more_config_layout);
        channelChooseLayout = (RelativeLayout) findViewById(R.id.channel_choose_layout);
        channelChooseText = (TextView) findViewById(R.id.channel_choose_text);

        blindEnableLayout = (RelativeLayout) findViewById(R.id.blind_enable_layout);
        enableBtn = (ImageView) findViewById(R.id.enable_btn);
        moreConfigBtn = (ImageView) findViewById(R.id.more_config_btn);

        moreConfigBtnLayout = (RelativeLayout) findViewById(R.id.more_config_btn_layout);
        detectTimeLayout = (RelativeLayout) findViewById(R.id.detect_time_layout);
        RelativeLayout recordLayout = (RelativeLayout) findViewById(R.id.record_layout);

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

        View snaptLayout = findViewById(R.id.snapt_layout);
        snaptEnableBtn = (ImageView) findViewById(R.id.snapt_enable);
        snapChannelLayout = findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelText = (TextView) findViewById(R.id.snap_channel);
        // The snapshot channel row has its own listener instead of going through onClick. It
        // always uses request code 112.
        snapChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 112 is the snapshot-channel request code that startSnapChannelChoose and
                // onActivityResult both check.
                startSnapChannelChoose(112);
            }
        });

        channelChooseLayout.setOnClickListener(this);
        blindEnableLayout.setOnClickListener(this);
        blindEnableLayout.setOnClickListener(this);
        moreConfigBtnLayout.setOnClickListener(this);
        detectTimeLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        recordChannelLayout.setOnClickListener(this);
        recordTimeLayout.setOnClickListener(this);
        alarmoutEnableLayout.setOnClickListener(this);
        alarmoutChannelLayout.setOnClickListener(this);
        alarmoutTimeLayout.setOnClickListener(this);
        snaptLayout.setOnClickListener(this);
    }

    /**
     * Only code 112 fills in names and the current snapshot selection. Any other code launches the
     * picker with null extras.
     */
    private void startSnapChannelChoose(int requestCode) {
        if (shelterInfo == null) {
            return;
        }
        Intent intent = new Intent();
        CFG_ALARM_MSG_HANDLE handle = shelterInfo.stuEventHandler;
        String[] chNames = null;
        int[] usefulChannel = null;
        switch (requestCode) {
            case 112:
                chNames = channelNames;
                usefulChannel = CommonUtils2.bitmapToIndices(handle.dwSnapshot);
                break;
            default:
                break;
        }
        intent.putExtra("usefulChannel", usefulChannel);
        intent.putExtra("channelNames", chNames);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void exitActivity() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * Dropping shelterInfo turns off every guarded edit path until a later fetch succeeds. The
     * enable button and channel label are left as they are.
     */
    private void clearConfig() {
        shelterInfo = null;
        recordEnableBtn.setSelected(false);
        recordChannelText.setText("");
        recordTimeText.setText("");
        alarmoutEnableBtn.setSelected(false);
        alarmoutChannelText.setText("");
        alarmoutTimeText.setText("");
        snaptEnableBtn.setSelected(false);

    }

    /**
     * Redraws every row from shelterInfo. The selected channel label is set before the null check,
     * so it still shows when there is no config to display.
     */
    private void refreshViews() {
        int[] posChIndex = new int[1];
        posChIndex[0] = channelId;
        String channelsName = joinChannelNames(posChIndex, channelNames);
        channelChooseText.setText(channelsName);
        if (shelterInfo == null) {
            clearConfig();
            return;
        }

        if (shelterInfo.bEnable) {
            enableBtn.setSelected(true);
        } else {
            enableBtn.setSelected(false);
        }

        String second = getString(R.string.remote_second);
        CFG_ALARM_MSG_HANDLE handle = shelterInfo.stuEventHandler;
        recordEnableBtn.setSelected(handle.bRecordEnable);
        int[] recordMask = CommonUtils2.bitmapToIndices(handle.dwRecordMask);
        recordChannelText.setText(joinChannelNames(recordMask, channelNames));
        recordTimeText.setText(handle.nRecordLatch + second);

        // Devices that report no alarm outputs get the whole alarm-out group hidden. Otherwise the
        // group is shown again, so switching to a channel with outputs restores it.
        if (alarmoutChannelNames.length == 0) {
            alarmoutEnableLayout.setVisibility(View.GONE);
            alarmoutTimeLayout.setVisibility(View.GONE);
            alarmoutChannelLayout.setVisibility(View.GONE);
        } else {
            alarmoutEnableLayout.setVisibility(View.VISIBLE);
            alarmoutTimeLayout.setVisibility(View.VISIBLE);
            alarmoutChannelLayout.setVisibility(View.VISIBLE);
            alarmoutEnableBtn.setSelected(handle.bAlarmOutEn);
            int[] alarmMask = CommonUtils2.bitmapToIndices(handle.dwAlarmOutMask);
            alarmoutChannelText.setText(joinChannelNames(alarmMask, alarmoutChannelNames));
            alarmoutTimeText.setText(handle.nAlarmOutLatch + second);
        }
        int[] snapshotMask = CommonUtils2.bitmapToIndices(handle.dwSnapshot);
        showSnapChannels(snapshotMask);
        snaptEnableBtn.setSelected(handle.bSnapshotEn);

        // With a single channel there is nothing to choose, so every channel picker row is hidden.
        if (channelNames.length == 1) {
            channelChooseLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            alarmoutChannelLayout.setVisibility(View.GONE);
            snapChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each toggle flips the button's selected state and then mirrors it into shelterInfo. The
     * device is not touched until saveConfig.
     */
    private void toggleBlindEnable() {
        if (shelterInfo == null) {
            return;
        }
        boolean enable = !enableBtn.isSelected();
        enableBtn.setSelected(enable);
        BlindDetectController.getInstance().setEnable(shelterInfo, enable);
    }

    /**
     * Only shows or hides the extra settings block. It changes nothing in shelterInfo.
     */
    private void toggleMoreConfig() {
        if (shelterInfo == null) {
            return;
        }
        boolean moreConfig = moreConfigBtn.isSelected();
        if (moreConfig) {
            moreConfigBtn.setSelected(false);
            moreConfigLayout.setVisibility(View.GONE);
        } else {
            moreConfigBtn.setSelected(true);
            moreConfigLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the 7 x 6 grid of time sections as 42 strings in row-major order, so entry [i][j] sits
     * at index i*6+j. onActivityResult reads them back by that index under code 103. Locale.US
     * keeps the digits parseable by parseTimeSection.
     */
    private void openDetectTime() {
        if (shelterInfo == null) {
            return;
        }
        ArrayList<String> timeArrayList = new ArrayList<String>();
        CFG_TIME_SECTION[][] section = shelterInfo.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                String sectionString = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", section[i][j].dwRecordMask,
                        section[i][j].nBeginHour, section[i][j].nBeginMin, section[i][j].nBeginSec, section[i][j].nEndHour,
                        section[i][j].nEndMin, section[i][j].nEndSec);
                timeArrayList.add(sectionString);
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, DetectShowActivity.class);
        intent.putStringArrayListExtra("time", timeArrayList);
        startActivityForResult(intent, 103);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void toggleRecordEnable() {
        if (shelterInfo == null) {
            return;
        }
        boolean enable = !recordEnableBtn.isSelected();
        recordEnableBtn.setSelected(enable);
        BlindDetectController.getInstance().setRecordEnable(shelterInfo, enable);
    }

    private void toggleAlarmOutEnable() {
        if (shelterInfo == null) {
            return;
        }
        boolean enable = !alarmoutEnableBtn.isSelected();
        alarmoutEnableBtn.setSelected(enable);
        BlindDetectController.getInstance().setAlarmOutEnable(shelterInfo, enable);
    }

    private void toggleSnapshotEnable() {
        if (shelterInfo == null) {
            return;
        }
        boolean enable = !snaptEnableBtn.isSelected();
        snaptEnableBtn.setSelected(enable);
        BlindDetectController.getInstance().setSnapshotEnable(shelterInfo, enable);
    }

    /**
     * The saving flag blocks re-entry until onShelterSet runs. The request is sent for the current
     * channelId with the locally edited shelterInfo.
     */
    private void saveConfig() {
        if (shelterInfo == null) {
            return;
        }
        if (saving) {
            return;
        }
        saving = true;
        showProgress(R.string.common_msg_save_cfg, false);
        BlindDetectController.getInstance().saveConfig(deviceHandle, channelId, shelterInfo, this);
    }

    /**
     * seq 0 means the save succeeded. Any other value shows the generic save-failure text.
     */
    @Override
    public void onShelterSet(int seq) {
        if (seq == 0) {
            onSpeedChanged(R.string.common_msg_save_cfg_success);
        } else {
            String errorText = ErrorMessageUtils.getTalkErrorMessage(20004, this);
            // error code reported when the user lacks permission
            if (seq == -2147483623) {
                errorText = getString(R.string.common_msg_no_permission) + "," + errorText;
            }
            showToast(errorText);
        }
        // The progress dialog is dismissed and saving is reset on both outcomes, so the user can
        // retry after a failure.
        dismissProgress();
        saving = false;
    }

    /**
     * Receives the config fetched after a channel change. If the activity is already finishing,
     * only the dialog is closed and the result is discarded.
     */
    @Override
    public void onShelterResult(int seq, LoginHandle handle, int alarmoutchannels, CFG_SHELTER_INFO info) {
        if (isFinishing()) {
            dismissProgress();
            return;
        }
        shelterInfo = info;
        alarmoutChannelCount = alarmoutchannels;

        // The alarm-out labels are rebuilt before the seq check, so they match the newly reported
        // output count even when the fetch failed.
        alarmoutChannelNames = new String[alarmoutChannelCount];

        int i = 0;
        for (i = 0; i < alarmoutChannelCount; i++) {
            String numString = getString(R.string.remote_chn_num);
            String str = numString + " " + String.format("%02d", i + 1);
            alarmoutChannelNames[i] = str;

        }

        // On failure the old channel's config is cleared rather than kept. That stops edits to a
        // stale config from being saved under the new channelId.
        if (seq == 0) {
            refreshViews();
        } else {
            clearConfig();
            showToast(ErrorMessageUtils.getTalkErrorMessage(20003, this));
        }
        dismissProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns no data changes nothing, whatever its result code.
        if (data == null) {
            return;
        }
        // Channel change: the new channel's config is requested and the views are redrawn later in
        // onShelterResult.
        if ((requestCode == 100) && (resultCode == Activity.RESULT_OK)) {
            showProgress(R.string.common_msg_get_cfg, false);
            channelId = data.getIntExtra("channelNum", 0);
            channelChooseText.setText(channelNames[channelId]);
            BlindDetectController.getInstance().getConfig(deviceHandle, channelId, this);
        } else if ((requestCode == 103) && (resultCode == Activity.RESULT_OK)) {
            ArrayList<String> strList = data.getStringArrayListExtra("time");
            CFG_TIME_SECTION[][] sections = new CFG_TIME_SECTION[7][6];
            if (strList != null) {
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 6; j++) {
                        // Relies on the list holding 42 entries laid out as openDetectTime wrote
                        // them.
                        String strValue = strList.get(i * 6 + j);
                        CFG_TIME_SECTION timeSection = parseTimeSection(strValue);
                        sections[i][j] = timeSection;
                    }
                }
            }
            BlindDetectController.getInstance().setTimeSections(shelterInfo, sections);
        } else if ((requestCode == 101) && (resultCode == Activity.RESULT_OK)) {
            int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
            BlindDetectController.getInstance().setRecordMask(shelterInfo, usefulChannel);
            String chooseChannelsName = joinChannelNames(usefulChannel, channelNames);
            recordChannelText.setText(chooseChannelsName);
        } else if ((requestCode == 102) && (resultCode == Activity.RESULT_OK)) {
            int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
            BlindDetectController.getInstance().setAlarmOutMask(shelterInfo, usefulChannel);
            String chooseChannelsName = joinChannelNames(usefulChannel, alarmoutChannelNames);
            alarmoutChannelText.setText(chooseChannelsName);
        } else if ((requestCode == 112) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                CFG_ALARM_MSG_HANDLE handle = shelterInfo.stuEventHandler;
                int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
                // The chosen indices are folded back into the existing snapshot bitmap.
                handle.dwSnapshot = CommonUtils2.indicesToBitmap(usefulChannel, handle.dwSnapshot);
                // abSnapshot is only ever set to true here. Clearing every snapshot channel leaves
                // it unchanged.
                if (usefulChannel.length > 0) {
                    handle.abSnapshot = true;
                }
                showSnapChannels(usefulChannel);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            String second = getString(R.string.remote_second);
            int delay = (data != null) ? data.getIntExtra("delay", 0) : 0;
            switch (requestCode) {
                case 108:
                    recordTimeText.setText(delay + second);
                    BlindDetectController.getInstance().setRecordLatch(shelterInfo, delay);
                    break;
                case 109:
                    alarmoutTimeText.setText(delay + second);
                    BlindDetectController.getInstance().setAlarmOutLatch(shelterInfo, delay);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image: // 返回
                exitActivity();
                break;
            case R.id.title_right_image: // 保存
                saveConfig();
                break;
            case R.id.channel_choose_layout: // 通道选择
                // 100 serves as both the picker type and the request code. The current channel is
                // passed as the only selection.
                startChannelChoose(100, channelNames, new int[] { channelId }, 100);
                break;
            case R.id.blind_enable_layout:
                toggleBlindEnable();
                break;
            case R.id.more_config_btn_layout:
                toggleMoreConfig();
                break;
            case R.id.detect_time_layout: // 布防时间
                openDetectTime();
                break;
            case R.id.record_layout:
                toggleRecordEnable();
                break;
            case R.id.record_channel_layout:
                if (shelterInfo == null) {
                    return;
                }
                // Type -1 is used for the multi-select channel lists, preselected from the stored
                // mask.
                startChannelChoose(-1, channelNames, CommonUtils2.bitmapToIndices(shelterInfo.stuEventHandler.dwRecordMask), 101);
                break;
            case R.id.record_time_layout:
                if (shelterInfo == null) {
                    return;
                }
                // Record delay is limited to 10 to 300 seconds; alarm-out delay below allows 0 to
                // 300.
                startDelaySetting(108, shelterInfo.stuEventHandler.nRecordLatch, 10, 300, getString(R.string.remote_delay));
                break;
            case R.id.alarmout_enable_layout:
                toggleAlarmOutEnable();
                break;
            case R.id.alarmout_channel_layout:
                if (shelterInfo == null) {
                    return;
                }
                startChannelChoose(-1, alarmoutChannelNames, CommonUtils2.bitmapToIndices(shelterInfo.stuEventHandler.dwAlarmOutMask), 102);
                break;
            case R.id.alarmout_time_layout:
                if (shelterInfo == null) {
                    return;
                }
                startDelaySetting(109, shelterInfo.stuEventHandler.nAlarmOutLatch, 0, 300, getString(R.string.remote_delay));
                break;
            case R.id.snapt_layout:
                toggleSnapshotEnable();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils3.initAppConfig(this);
        setContentView(R.layout.blinddetect_config);
        // The order matters: refreshViews needs both the intent data and the bound views.
        loadIntentData();
        initViews();
        refreshViews();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitActivity so it plays the same reverse slide animation as the title
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
