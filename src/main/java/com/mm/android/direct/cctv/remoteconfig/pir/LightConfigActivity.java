/*
 * Edits the light or PIR alarm settings of one device channel. The launching intent supplies the
 * config in one of two shapes, picked by the isCVI extra: a coaxial light config or a PIR alarm
 * parameter object. Only the matching field is filled and edited. onCreate runs initData and then
 * initViews, which copies the held values into the widgets. Click handlers open sub-screens with
 * startActivityForResult, and onActivityResult writes each returned value back into the held
 * object by request code. Saving hands the object to ConfigTaskManager, and its set callbacks
 * finish the screen on result 0; the CVI region editor first needs motion info fetched by
 * MotionQueryTask.
 */
package com.mm.android.direct.cctv.remoteconfig.pir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO;
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS;
import com.company.NetSDK.NET_OUT_GET_PIR_ALARM_PARAM;
import com.company.NetSDK.SDK_TSECT;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.config.ConfigTaskManager;
import com.mm.motion.MotionQueryTask;
import com.mm.motion.MotionSetTask;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceDao2;

import java.util.ArrayList;
import java.util.Locale;

public class LightConfigActivity extends BaseActivity implements View.OnClickListener, ConfigTaskManager.ConfigListener, MotionQueryTask.MotionQueryCallback, MotionSetTask.MotionSetCallback
{

    /**
     * Looked up from deviceId in initData and left null when the extra is missing (-1); the region
     * and save paths pass it on and call device.getId().
     */
    private DeviceInfo device;

    private int deviceId;

    private int channelId;

    /**
     * Chooses the branch everywhere in this class: true edits coaxialLightInfo, false edits
     * pirAlarmParam.
     */
    private boolean isCvi;

    /**
     * PIR alarm config for the non-CVI path; edited in place and sent as a whole by saveConfig.
     */
    private NET_OUT_GET_PIR_ALARM_PARAM pirAlarmParam;

    /**
     * Coaxial light config for the CVI path; only its enable flag and time schedule are edited
     * here.
     */
    private NET_CFG_COAXIAL_LIGHT_INFO coaxialLightInfo;

    /**
     * Motion detection config, fetched on the CVI path only when the region editor is first
     * opened. Its region entry at index 3 supplies the grid, and once non-null, saveConfig also
     * writes it back.
     */
    private CFG_MOTION_INFO motionInfo;

    private RelativeLayout channelChooseLayout;

    private TextView channelChooseText;

    private ImageView enableBtn;

    private ImageView moreConfigBtn;

    private LinearLayout moreConfigLayout;

    private RelativeLayout detectTimeLayout;

    private RelativeLayout regionLayout;

    private RelativeLayout recordTimeLayout;

    private ImageView recordEnableBtn;

    private TextView recordTimeText;

    private RelativeLayout modeLayout;

    private TextView modeText;

    private RelativeLayout dejitterLayout;

    private TextView dejitterTime;

    private RelativeLayout levelLayout;

    private TextView levelText;

    private String[] channelNames;

    /**
     * Record latch shown to and returned from the delay screen; -1 until initViews copies
     * nRecordLatch or a delay result arrives.
     */
    private int recordDelay = -1;

    /**
     * Any result that comes back with request code 100 is handled as a region result in
     * onActivityResult.
     */
    private int regionRequestCode = 100;

    /**
     * Filled in initData with index 0 for flicker and 1 for solid; an index is always
     * emLightLinkType minus one.
     */
    private ArrayList<String> modeTitles = new ArrayList<String>();

    /**
     * Reads back one entry built by openDetectTimeSetting, shaped "E HH:MM:SS-HH:MM:SS". For "1
     * 08:00:00-17:30:00" it gives bEnable 1, begin 8:0:0 and end 17:30:0. A string of any other
     * shape throws from split indexing or from number parsing.
     */
    private SDK_TSECT parseTimeSection(String time) {

        SDK_TSECT section = new SDK_TSECT();
        // The single space splits the enable flag (token 0) from the time range (token 1).
        String[] str = time.split(" ");

        section.bEnable = Integer.valueOf(str[0]);

        // The dash splits the begin time from the end time, and each is then split on colons into
        // hour, minute and second.
        String[] beginTime = str[1].split("-");

        String[] startTemp = beginTime[0].split(":");
        String[] endTemp = beginTime[1].split(":");

        section.iBeginHour = Integer.parseInt(startTemp[0]);
        section.iBeginMin = Integer.parseInt(startTemp[1]);
        section.iBeginSec = Integer.parseInt(startTemp[2]);

        section.iEndHour = Integer.parseInt(endTemp[0]);
        section.iEndMin = Integer.parseInt(endTemp[1]);
        section.iEndSec = Integer.parseInt(endTemp[2]);

        return section;
    }

    /**
     * Reads the extras "deviceId", "channelID", "isCVI" and "LightPara". The same "LightPara"
     * extra is cast to one of two types depending on isCVI, so the caller must put the type that
     * matches the flag.
     */
    private void initData()
    {
        deviceId = getIntent().getIntExtra("deviceId", -1);
        channelId = getIntent().getIntExtra("channelID", -1);
        isCvi = getIntent().getBooleanExtra("isCVI", false);
        if(isCvi)
        {
            coaxialLightInfo = (NET_CFG_COAXIAL_LIGHT_INFO)getIntent().getSerializableExtra("LightPara");
        }
        else
        {
            pirAlarmParam = (NET_OUT_GET_PIR_ALARM_PARAM)getIntent().getSerializableExtra("LightPara");
        }
        if (deviceId != -1)
        {
            device = DeviceDao2.getInstance().getDeviceById(deviceId);
        }
        channelNames=ChannelDao2.getInstance().getNormalChannelNames(deviceId).toArray(new String[0]);
        // The order of these two adds fixes the mapping between list index and link type used by
        // initViews, onClick and onActivityResult.
        modeTitles.add(getString(R.string.remote_pir_detail_mode_flick));
        modeTitles.add(getString(R.string.remote_pir_detail_mode_solid));
    }

    /**
     * Opens the shared number-picker screen with a current value and bounds. The event argument
     * becomes the request code, so the picked value comes back to onActivityResult under the
     * caller's layout id. The title is passed as a string.
     */
    private void startDelaySetting(int event, int delay, int min, int max, String titleResId)
    {
        Intent intent = new Intent();
        intent.setClass(this, DelaySettingActivity.class);
        intent.putExtra("delay", delay);
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        intent.putExtra("configTitle", titleResId);
        startActivityForResult(intent, event);
        this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Opens the channel chooser with only the current channel marked as usable or selected.
     */
    private void startChannelChooser(int chooseType, String[] channelNames, int[] usefulChannel, int chooseRequestID)
    {
        Intent intent = new Intent();
        intent.putExtra("type", chooseType);
        intent.putExtra("channelNames", channelNames);
        intent.putExtra("usefulChannel", usefulChannel);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, chooseRequestID);
        this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Must run after initData, because it reads isCvi and the config object to fill the widgets.
     * On the CVI path only the enable button is set; the record, mode, dejitter and level fields
     * keep their layout defaults.
     */
    private void initViews()
    {
        TextView title = (TextView)findViewById(R.id.title_center);
        title.setText(R.string.remote_type_alarm_ipc);
        ImageView backBtn = (ImageView)findViewById(R.id.title_left_image);
        backBtn.setBackgroundResource(R.drawable.title_btn_back);
        backBtn.setOnClickListener(this);
        moreConfigLayout = (LinearLayout)findViewById(R.id.more_config_layout);

        ImageView saveBtn = (ImageView)findViewById(R.id.title_right_image);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setBackgroundResource(R.drawable.title_save_btn);
        saveBtn.setOnClickListener(this);
        channelChooseLayout = (RelativeLayout)findViewById(R.id.channel_choose_layout);

        channelChooseText = (TextView)findViewById(R.id.channel_choose_text);

        enableBtn = (ImageView)findViewById(R.id.enable_btn);
        moreConfigBtn = (ImageView)findViewById(R.id.more_config_btn);

        detectTimeLayout = (RelativeLayout)findViewById(R.id.detect_time_layout);
        regionLayout = (RelativeLayout)findViewById(R.id.region_layout);

        recordTimeLayout = (RelativeLayout)findViewById(R.id.record_time_layout);
        recordTimeText = (TextView)findViewById(R.id.record_time_text);

        modeLayout = (RelativeLayout)findViewById(R.id.mode_layout);
        modeText = (TextView)findViewById(R.id.mode_text);
        modeLayout.setOnClickListener(this);

        dejitterLayout = (RelativeLayout)findViewById(R.id.dejitter_layout);
        dejitterTime = (TextView)findViewById(R.id.dejitter_time);
        dejitterLayout.setOnClickListener(this);

        levelLayout = (RelativeLayout)findViewById(R.id.level_layout);
        levelText = (TextView)findViewById(R.id.level_text);
        levelLayout.setOnClickListener(this);

        recordEnableBtn = (ImageView)findViewById(R.id.record_enable_btn);
        recordEnableBtn.setOnClickListener(this);

        if(isCvi)
        {
            if (coaxialLightInfo != null)
            {
                if (coaxialLightInfo.bEnable)
                {
                    enableBtn.setSelected(true);
                }
                else
                {
                    enableBtn.setSelected(false);
                }
            }
        }
        else
        {
            if (pirAlarmParam != null)
            {
                if (pirAlarmParam.stPirAlarmInfo.bEnable)
                {
                    enableBtn.setSelected(true);
                }
                else
                {
                    enableBtn.setSelected(false);
                }
                // recordDelay mirrors nRecordLatch so that the delay screen opens at the stored
                // value.
                recordTimeText.setText("" + pirAlarmParam.stPirAlarmInfo.stPirLink.nRecordLatch);
                recordDelay = pirAlarmParam.stPirAlarmInfo.stPirLink.nRecordLatch;
                // Only link types 1 and 2 have titles. For example, type 2 maps to index 1,
                // "solid"; any other value leaves the mode text unchanged.
                if (pirAlarmParam.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType > 0 && pirAlarmParam.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType <= 2)
                {
                    modeText.setText(modeTitles.get(pirAlarmParam.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType - 1));
                }
                dejitterTime.setText("" + pirAlarmParam.stPirAlarmInfo.stPirLink.nDejitter);
                // Sensitivity is shown and edited for detect window 0 only.
                levelText.setText("" + pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].nSensitive);

                recordEnableBtn.setSelected(pirAlarmParam.stPirAlarmInfo.stPirLink.bRecordEnable);
            }
        }

        moreConfigBtn.setOnClickListener(this);
        channelChooseLayout.setOnClickListener(this);
        enableBtn.setOnClickListener(this);
        detectTimeLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        recordTimeLayout.setOnClickListener(this);
    }

    /**
     * The button's selected state is the source of truth: it is flipped first, then copied into
     * whichever config object this screen is editing.
     */
    private void toggleEnable()
    {
        enableBtn.setSelected(!enableBtn.isSelected());
        if (isCvi && coaxialLightInfo != null)
        {
            coaxialLightInfo.bEnable = enableBtn.isSelected();
        }
        if (!isCvi && pirAlarmParam != null)
        {
            pirAlarmParam.stPirAlarmInfo.bEnable = enableBtn.isSelected();
        }
    }

    /**
     * Builds a RegionInfo from the active config and opens LightAreaActivity. CVI reads motion
     * region 3 and PIR reads detect window 0. On CVI with no motion info yet, it starts a query
     * instead.
     */
    private void openRegionSetting()
    {
        if (isCvi && coaxialLightInfo != null)
        {
            if (motionInfo == null)
            {
                // motion info is loaded first; the region screen opens from the query callback
                showProgress(R.string.common_msg_wait, false);
                (new MotionQueryTask(device, channelId, this)).execute();
            }
            else
            {
                Intent intent = new Intent();
                RegionInfo regionInfo = new RegionInfo();
                regionInfo.region = motionInfo.stuRegion[3].byRegion;
                regionInfo.col = motionInfo.stuRegion[3].nMotionCol;
                regionInfo.row = motionInfo.stuRegion[3].nMotionRow;
                Log.e("col", "" + regionInfo.col);
                Log.e("row", "" + regionInfo.row);
                intent.putExtra("regionInfo", regionInfo);
                // "channel_id" carries the id of the stored channel record found by device id and
                // channel index, not the channel index itself.
                intent.putExtra("channel_id", ChannelDao2.getInstance().getChannel(device.getId(), channelId).getId());
                intent.setClass(this, LightAreaActivity.class);
                startActivityForResult(intent, regionRequestCode);
            }
        }
        // This is a separate if rather than an else, but isCvi makes at most one of the two blocks
        // run.
        if (!isCvi && pirAlarmParam != null)
        {
            Intent intent = new Intent();
            RegionInfo regionInfo = new RegionInfo();
            regionInfo.region = pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].byRegion;
            regionInfo.col = pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].nRegionCol;
            regionInfo.row = pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].nRegionRow;
            Log.e("col", "" + regionInfo.col);
            Log.e("row", "" + regionInfo.row);
            intent.putExtra("regionInfo", regionInfo);
            intent.putExtra("channel_id", ChannelDao2.getInstance().getChannel(device.getId(), channelId).getId());
            intent.setClass(this, LightAreaActivity.class);
            startActivityForResult(intent, regionRequestCode);
        }
    }

    /**
     * Sends the edited config to the device. On CVI, a motion set is also started when motion info
     * was loaded, alongside the coaxial light set. Nothing is sent when the active config object
     * is null.
     */
    private void saveConfig()
    {

        if (isCvi && coaxialLightInfo != null)
        {
            showProgress(R.string.common_msg_wait, false);
            if (motionInfo != null)
            {
                new MotionSetTask(device, channelId, motionInfo, this).execute();
            }

            // Its outcome comes back through onCoaxialLightSet, which dismisses the progress
            // dialog and finishes on success.
            ConfigTaskManager.getInstance().setCoaxialLight(device, channelId, coaxialLightInfo);
        }

        if (!isCvi && pirAlarmParam != null)
        {
            showProgress(R.string.common_msg_wait, false);
            // Its outcome comes back through onPirAlarmSet.
            ConfigTaskManager.getInstance().setPirAlarm(device, channelId, pirAlarmParam);
        }
    }

    /**
     * Flattens the 7 × 6 schedule (day, then section) into 42 strings in day-major order, so entry
     * i*6+j is day i, section j. onActivityResult relies on this same order when it parses the
     * list back.
     */
    private void openDetectTimeSetting()
    {
        ArrayList<String> timeSet = new ArrayList<String>();
        for (int i = 0; i < 7; i++)
        {
            for (int j = 0; j < 6; j++)
            {
                if (isCvi)
                {
                    // Locale.US keeps the digits ASCII so that parseTimeSection can read them back
                    // with Integer.parseInt.
                    timeSet.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", coaxialLightInfo.stuTimeSection[i][j].bEnable,
                            coaxialLightInfo.stuTimeSection[i][j].iBeginHour, coaxialLightInfo.stuTimeSection[i][j].iBeginMin, coaxialLightInfo.stuTimeSection[i][j].iBeginSec,
                            coaxialLightInfo.stuTimeSection[i][j].iEndHour, coaxialLightInfo.stuTimeSection[i][j].iEndMin, coaxialLightInfo.stuTimeSection[i][j].iEndSec));
                }
                else
                {
                    timeSet.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].bEnable, pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iBeginHour,
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iBeginMin, pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iBeginSec,
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iEndHour, pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iEndMin,
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iEndSec));
                }
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, DetectShowActivity.class);
        intent.putStringArrayListExtra("time", timeSet);
        // 103 is the request code that onActivityResult checks for the schedule result.
        startActivityForResult(intent, 103);
        this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_config);
        initData();
        initViews();
    }

    /**
     * Registers this screen as the ConfigTaskManager listener on every resume, so the set
     * callbacks below reach it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        ConfigTaskManager.getInstance().setListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens closed without returning data are ignored, so no field changes.
        if (data == null)
        {
            return;
        }
        // 103: detection schedule screen
        if (requestCode == 103 && resultCode == Activity.RESULT_OK)
        {
            ArrayList<String> timeSet = data.getStringArrayListExtra("time");
            if (timeSet != null)
            {
                if (isCvi && coaxialLightInfo != null)
                {
                    for (int i = 0; i < 7; i++)
                    {
                        for (int j = 0; j < 6; j++)
                        {
                            // The flat index undoes the day-major order; for example, day 2,
                            // section 3 reads entry 15.
                            String time = timeSet.get(i * 6 + j);
                            coaxialLightInfo.stuTimeSection[i][j] = parseTimeSection(time);
                        }
                    }
                }
                if (!isCvi && pirAlarmParam != null)
                {
                    for (int i = 0; i < 7; i++)
                    {
                        for (int j = 0; j < 6; j++)
                        {
                            String time = timeSet.get(i * 6 + j);
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j] = parseTimeSection(time);
                        }
                    }
                }
            }
        }
        else if (requestCode == regionRequestCode)
        {
            // The region is copied cell by cell into the array the config already holds. The loop
            // bounds come from the returned grid, and the column count is taken from row 0.
            RegionInfo info = (RegionInfo) data.getSerializableExtra("regionInfo");
            if (info != null)
            {
                if (!isCvi && pirAlarmParam != null)
                {
                    for (int i = 0; i < info.region.length; i++)
                    {
                        for (int j = 0; j < info.region[0].length; j++)
                        {
                            pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].byRegion[i][j] = info.region[i][j];
                        }
                    }
                }
                if (isCvi && coaxialLightInfo != null)
                {
                    for (int i = 0; i < info.region.length; i++)
                    {
                        for (int j = 0; j < info.region[0].length; j++)
                        {
                            motionInfo.stuRegion[3].byRegion[i][j] = info.region[i][j];
                        }
                    }
                }
            }
        }
        else if (requestCode == R.id.record_time_layout)
        {
            // 5 is used when the extra is absent. recordDelay is updated on both paths, but the
            // PIR config and its text only change when not CVI.
            int delay = data.getIntExtra("delay", 5);
            recordDelay = delay;
            if (!isCvi && pirAlarmParam != null)
            {
                pirAlarmParam.stPirAlarmInfo.stPirLink.nRecordLatch = recordDelay;
                recordTimeText.setText(delay + "");
            }
        }
        else if (requestCode == R.id.mode_layout)
        {
            // The spinner returns a zero-based index list; its first entry is converted back to
            // link type index + 1 (0 → 1, 1 → 2).
            ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("item_selected_ids");
            int selectedID = selectedIds.get(0);
            modeText.setText(modeTitles.get(selectedID));
            pirAlarmParam.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType = selectedID + 1;

        }
        else if (requestCode == R.id.dejitter_layout)
        {
            // The number picker returns its value under "delay" even when it edits dejitter.
            int delay = data.getIntExtra("delay", 5);
            if (!isCvi && pirAlarmParam != null)
            {
                pirAlarmParam.stPirAlarmInfo.stPirLink.nDejitter = delay;
                dejitterTime.setText(delay + "");
            }
        }
        else if (requestCode == R.id.level_layout)
        {
            // Sensitivity comes from the same number picker and so also arrives under the "delay"
            // key.
            int delay = data.getIntExtra("delay", 5);
            if (!isCvi && pirAlarmParam != null)
            {
                pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].nSensitive = delay;
                levelText.setText(delay + "");
            }
        }
    }

    @Override
    public void onClick(View v)
    {

        // Dispatches by view id. The layout ids also serve as request codes, so each sub-screen's
        // result is routed back by the same id.
        switch (v.getId())
        {
            case R.id.channel_choose_layout:
                // Both the chooser type and the request code are 100.
                startChannelChooser(100, channelNames, new int[]
                {
                    channelId
                }, 100);
                break;
            case R.id.title_left_image:
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
                break;
            case R.id.title_right_image:
                saveConfig();
                break;
            case R.id.enable_btn:
                toggleEnable();
                break;
            case R.id.more_config_btn:
                if (moreConfigBtn.isSelected())
                {
                    moreConfigLayout.setVisibility(View.GONE);
                    moreConfigBtn.setSelected(false);
                }
                else
                {
                    moreConfigLayout.setVisibility(View.VISIBLE);
                    moreConfigBtn.setSelected(true);
                }
                break;
            case R.id.detect_time_layout:
                openDetectTimeSetting();
                break;
            case R.id.record_enable_btn:
                // Flips the record switch and mirrors it into bRecordEnable when a PIR config is
                // held; on CVI only the button changes.
                if (recordEnableBtn.isSelected())
                    recordEnableBtn.setSelected(false);
                else
                    recordEnableBtn.setSelected(true);
                if (pirAlarmParam != null)
                    pirAlarmParam.stPirAlarmInfo.stPirLink.bRecordEnable = recordEnableBtn.isSelected();
                break;
            case R.id.record_time_layout:
                // The record latch picker is bounded to 10–300 and starts at recordDelay.
                startDelaySetting(R.id.record_time_layout, recordDelay, 10, 300, getString(R.string.remote_delay));
                break;
            case R.id.dejitter_layout:
                if (pirAlarmParam == null)
                    break;
                // Dejitter and sensitivity need the PIR config, so their pickers open only when it
                // is present, each bounded to 0–100.
                startDelaySetting(R.id.dejitter_layout, pirAlarmParam.stPirAlarmInfo.stPirLink.nDejitter, 0, 100, getString(R.string.remote_dejitter));
                break;
            case R.id.level_layout:
                if (pirAlarmParam == null)
                    break;
                startDelaySetting(R.id.level_layout, pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].nSensitive, 0, 100, getString(R.string.remote_sensitivity));
                break;
            case R.id.region_layout:
                openRegionSetting();
                break;
            case R.id.mode_layout:
                if (pirAlarmParam == null)
                    break;
                ArrayList<Integer> selectedModeItems = new ArrayList<Integer>();
                // Converts the stored link type back to a zero-based spinner index; a stored type
                // of 0 gives -1.
                int selectedModeID = pirAlarmParam.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType - 1;
                selectedModeItems.add(selectedModeID);
                Intent modeIntent = new Intent();
                modeIntent.putStringArrayListExtra("item_titles", modeTitles);
                modeIntent.putIntegerArrayListExtra("item_selected_ids", selectedModeItems);
                modeIntent.putExtra("eventId", 118);
                modeIntent.setClass(this, CommonSpinnerActivity.class);
                startActivityForResult(modeIntent, R.id.mode_layout);
                break;
        }

    }

    /**
     * No-op single-argument result callback.
     */
    @Override
    public void onResult(int result) {

    }

    /**
     * The ConfigTaskManager get callbacks are left empty because this screen receives its config
     * through the intent rather than fetching it.
     */
    @Override
    public void onChannelCount(int msgHandler, int result) {

    }

    @Override
    public void onCoaxialLight(int result, NET_CFG_COAXIAL_LIGHT_INFO coaxialLightInfo) {

    }

    @Override
    public void onCoaxialCaps(int result, NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS stOuterAlarmPortCaps) {

    }

    @Override
    public void onPirAlarm(int result, NET_OUT_GET_PIR_ALARM_PARAM pirAlarmParam) {

    }

    /**
     * Receives the motion query started by openRegionSetting. On success it caches motionInfo, so
     * later opens skip the query and saveConfig includes it, then opens the region editor the same
     * way the cached branch does. On failure it shows the error text for the code.
     */
    @Override
    public void onResult(int result, LoginHandle handle, int channel, CFG_MOTION_INFO motionInfo) {
        dismissProgress();
        if (result == 0)
        {
            this.motionInfo = motionInfo;
            Intent intent = new Intent();
            RegionInfo regionInfo = new RegionInfo();
            regionInfo.region = motionInfo.stuRegion[3].byRegion;
            regionInfo.col = motionInfo.stuRegion[3].nMotionCol;
            regionInfo.row = motionInfo.stuRegion[3].nMotionRow;
            Log.e("col", "" + regionInfo.col);
            Log.e("row", "" + regionInfo.row);
            intent.putExtra("regionInfo", regionInfo);
            intent.putExtra("channel_id", ChannelDao2.getInstance().getChannel(device.getId(), channelId).getId());
            intent.setClass(this, LightAreaActivity.class);
            startActivityForResult(intent, regionRequestCode);
        }
        else
        {
            showToast(ErrorMessageUtils.getErrorMessage(result, this));
        }
    }

    /**
     * Result 0 reports success and closes the screen. Any other code shows the message from
     * ErrorMessageUtils and leaves the screen open, keeping the edits so the user can save again.
     */
    @Override
    public void onCoaxialLightSet(int result) {
        dismissProgress();
        if (result==0)
        {
            onSpeedChanged(R.string.common_msg_save_cfg_success);
            finish();
        }
        else 
        {
            showToast(ErrorMessageUtils.getErrorMessage(result, this));
        }

    }

    /**
     * Same handling as the coaxial set callback, for the PIR alarm save started in saveConfig.
     */
    @Override
    public void onPirAlarmSet(int result) {
        dismissProgress();
        if (result==0)
        {
            onSpeedChanged(R.string.common_msg_save_cfg_success);
            finish();
        }
        else 
        {
            showToast(ErrorMessageUtils.getErrorMessage(result, this));
        }

    }

}
