/*
 * Lets the user assign an alarm box's parts to three scene modes and saves the result to the
 * device. Scene flags for the box's parts are loaded from the part store and preferences into
 * channelIdMap. Each mode is shown in a BoxModeFragment whose device list supplies the current
 * flags, and those flags are folded back into the map before every click is handled. Saving takes
 * two asynchronous steps through ConfigDispatcher: fetch the "CommGlobal" config, then rewrite
 * each scene's alarm-in channel list from the map and send it back. Flags are saved to preferences
 * and the screen closed only when the send succeeds, and the dispatcher listener set in onCreate
 * is cleared in onPause once the activity is finishing.
 */
package com.mm.android.direct.alarm.box;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper.SceneMode;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class BoxModeSettingActivity extends BaseFragmentActivity implements
        View.OnClickListener, ConfigDispatcher.ConfigDispatchListener {

    View customModeView;
    View homeModeView;
    View outsideModeView;

    /**
     * Fragment for the mode on screen; switchMode replaces it with a new instance each time, and
     * its getDevices list is the part list used both when flags are copied into channelIdMap and
     * when the config is rewritten.
     */
    BoxModeFragment modeFragment;
    int modeIndex = 0;

    ImageView leftTitleImage;

    ImageView rightTitleImage;

    ChannelGroup boxInfo;
    SceneMode currentMode;

    SharedPreferences preferences;

    /**
     * Starts as the intent's "alarmBoxStateInfo" extra but is replaced by the config fetched in
     * onGetConfigResult before anything is sent.
     */
    CFG_COMMGLOBAL_INFO commGlobalInfo;

    // key: channel id value: scene bit field
    HashMap<String, Integer> channelIdMap;

    /**
     * Set by switchMode to the same scene codes that sendCommGlobal reads from emName: 2 for HOME,
     * 1 for OUTSIDE, 8 for CUSTOM.
     */
    int modeCode;

    private void initViews() {
        initTitleBar();
        homeModeView = findViewById(R.id.home_mode_setting_view);
        outsideModeView = findViewById(R.id.outside_mode_setting_view);
        customModeView = findViewById(R.id.custom_mode_setting_view);

        homeModeView.setOnClickListener(this);
        outsideModeView.setOnClickListener(this);
        customModeView.setOnClickListener(this);

        // Must be set here, before initData runs, because loadParts restores the saved scene flags
        // from these preferences.
        preferences = PreferenceManager
                .getDefaultSharedPreferences(BoxModeSettingActivity.this);

    }

    /**
     * First step of saving: asks for the "CommGlobal" config, sizing the request structure by the
     * fragment's device count so each scene has one slot per part; the answer arrives in
     * onGetConfigResult, not here.
     */
    private void requestCommGlobal(ChannelGroup box) {
        int channelCount = modeFragment.getDevices().size();
        CFG_COMMGLOBAL_INFO commGlobal = new CFG_COMMGLOBAL_INFO(channelCount);
        ConfigDispatcher.getInstance().getConfig(box, -1, "CommGlobal",
                commGlobal);
    }

    private void initTitleBar() {
        leftTitleImage = (ImageView) findViewById(R.id.title_left_image);
        leftTitleImage
                .setBackgroundResource(R.drawable.title_manage_back_btn);

        leftTitleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        rightTitleImage = (ImageView) findViewById(R.id.title_right_image);
        rightTitleImage.setBackgroundResource(R.drawable.title_save_btn);
        rightTitleImage.setVisibility(View.VISIBLE);

        rightTitleImage.setOnClickListener(this);
    }

    /**
     * Rewrites the first three scenes of the fetched config from channelIdMap and sends it back.
     * Each scene's emName picks the mode whose bit is tested (2 HOME, 1 OUTSIDE, 8 CUSTOM,
     * anything else falls back to HOME), and channel numbers of matching parts are packed from
     * index 0 with no gaps. Example: parts on channels 3, 5 and 7 where only 3 and 7 have the HOME
     * bit give a HOME scene of [3, 7] with a count of 2.
     */
    private void sendCommGlobal(ChannelGroup box) {
        for (int i = 0; i < 3; i++) {
            CFG_SCENE_INFO sceneInfo = commGlobalInfo.stuScense[i];
            SceneMode mode = SceneMode.HOME;
            if (sceneInfo.emName == 2) {
                mode = SceneMode.HOME;
            } else if (sceneInfo.emName == 1) {
                mode = SceneMode.OUTSIDE;
            } else if (sceneInfo.emName == 8) {
                mode = SceneMode.CUSTOM;
            }
            int channelCount = 0;
            int index = 0;
            for (AlarmPart part : modeFragment.getDevices()) {
                boolean isSetBit = AlarmBoxHelper.isSceneBitSet(mode,
                        channelIdMap.get(part.getPartId()));
                if (isSetBit) {
                    sceneInfo.pnAlarmInChannels[index] = part.getChannelNum();
                    channelCount++;
                    index++;
                }
            }
            // Only the first count entries are written here; slots past it keep whatever the
            // fetched config held.
            sceneInfo.nAlarmInChannelsCount = channelCount;

            commGlobalInfo.stuScense[i] = sceneInfo;
        }
        // The outcome comes back through onSetNewConfigResult, and the progress dialog shown in
        // onClick stays up until then.
        ConfigDispatcher.getInstance().setNewConfig(box, -1, "CommGlobal",
                commGlobalInfo);
    }

    private void initData() {
        boxInfo = (ChannelGroup) getIntent().getSerializableExtra("alarmBoxInfo");
        commGlobalInfo = (CFG_COMMGLOBAL_INFO) getIntent()
                .getSerializableExtra("alarmBoxStateInfo");
        loadParts();

    }


    /**
     * Builds a fresh fragment with the mode and box as arguments, swaps it into mode_container and
     * marks only the matching mode view as selected. The old fragment is dropped, so its flags
     * must already be in channelIdMap, as onClick ensures by calling applyCommGlobal first.
     */
    private void switchMode(SceneMode mode) {
        currentMode = mode;
        modeFragment = new BoxModeFragment();
        Bundle args = new Bundle();
        args.putSerializable("mode", mode);
        args.putSerializable("alarmBoxInfo", boxInfo);
        modeFragment.setArguments(args);
        replaceFragment(modeFragment, R.id.mode_container);
        switch (mode) {
            case HOME:
                homeModeView.setSelected(true);
                outsideModeView.setSelected(false);
                customModeView.setSelected(false);
                modeCode = 2;
                modeIndex = 1;
                break;
            case OUTSIDE:
                homeModeView.setSelected(false);
                outsideModeView.setSelected(true);
                customModeView.setSelected(false);
                modeCode = 1;
                modeIndex = 0;
                break;
            case CUSTOM:
                homeModeView.setSelected(false);
                outsideModeView.setSelected(false);
                customModeView.setSelected(true);
                modeCode = 8;
                modeIndex = 2;
                break;

            default:
                break;
        }
    }

    /**
     * Builds channelIdMap from the part store: the box's filtered parts become its channel list,
     * their scene flags are restored through AlarmBoxHelper.restoreSceneFlags, and each part id is
     * then mapped to its flags. Needs boxInfo and preferences to be set already.
     */
    private void loadParts() {
        ArrayList<AlarmPart> parts = (ArrayList<AlarmPart>) AlarmPartDao.getInstance()
                .listFilteredParts(boxInfo.getBoxId());
        boxInfo.setChannels(parts);
        channelIdMap = new HashMap<String, Integer>();
        AlarmBoxHelper.restoreSceneFlags(preferences, boxInfo);
        for (AlarmPart channel : boxInfo.getChannels()) {
            channelIdMap.put(channel.getPartId(), channel.getSceneFlags());
        }
    }

    /**
     * Final step of saving. An error of 0 writes the flags to preferences, so the next loadParts
     * sees them, and closes the screen; any other code leaves the screen open with the edits
     * intact so the user can save again.
     */
    @Override
    public void onSetNewConfigResult(int error) {
        dismissProgress();
        if (error == 0) {
            showToast(R.string.common_msg_save_cfg_success);
            AlarmBoxHelper.saveSceneFlags(preferences, boxInfo);
            BoxModeSettingActivity.this.finish();

        } else {
            showToast(R.string.common_msg_save_cfg_failed);

        }
    }

    /**
     * Continues a save once the fetch finishes. Only an error of 0 with a CFG_COMMGLOBAL_INFO
     * result moves on to sending; every other outcome ends the save by dropping the progress
     * dialog and showing the failure message.
     */
    @Override
    public void onGetConfigResult(int error, int index, Object result) {
        if (error == 0) {
            if (result instanceof CFG_COMMGLOBAL_INFO) {
                commGlobalInfo = (CFG_COMMGLOBAL_INFO) result;
                sendCommGlobal(boxInfo);
            } else {
                dismissProgress();
                showToast(R.string.common_msg_save_cfg_failed);

            }
        } else {
            dismissProgress();
            showToast(R.string.common_msg_save_cfg_failed);

        }
    }

    /**
     * Null fragments are ignored. A plain commit is used, which throws if called after the
     * activity's state has been saved.
     */
    public void replaceFragment(Fragment fragment, int contentViewId) {
        if (fragment == null) {
            return;
        }
        FragmentManager mFragmentMgr = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentMgr.beginTransaction();
        fragmentTransaction.replace(contentViewId, fragment);
        fragmentTransaction.commit();
    }


    /**
     * Copies each part's current scene flags from the fragment on screen into channelIdMap,
     * overwriting the entry for that part id.
     */
    public void applyCommGlobal(SceneMode mode) {
        for (AlarmPart part : modeFragment.getDevices()) {
            channelIdMap.put(part.getPartId(), part.getSceneFlags());
        }
    }


    /**
     * Returns the activity's own map, not a copy, whatever the mode, so changes made through it
     * are what sendCommGlobal later reads.
     */
    public HashMap<String, Integer> getChannelIdMap(SceneMode mode) {
        return channelIdMap;
    }

    @Override
    public void onClick(View v) {
        // Runs before anything else so that switching modes keeps the edits made in the old mode
        // and saving sees the latest flags.
        applyCommGlobal(currentMode);
        SceneMode mode;
        switch (v.getId()) {
            case R.id.home_mode_setting_view:
                mode = SceneMode.HOME;
                switchMode(mode);
                break;
            case R.id.outside_mode_setting_view:
                mode = SceneMode.OUTSIDE;
                switchMode(mode);
                break;
            case R.id.custom_mode_setting_view:
                mode = SceneMode.CUSTOM;
                switchMode(mode);
                break;
            case R.id.title_right_image:
                // Gives boxInfo the fragment's parts so that onSetNewConfigResult, which passes
                // boxInfo to saveSceneFlags, works from them.
                boxInfo.setChannels(modeFragment.getDevices());
                showProgress(R.string.common_msg_save_cfg, false);
                requestCommGlobal(boxInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmbox_mode_setting);
        initViews();
        initData();
        SceneMode mode = (SceneMode) getIntent().getSerializableExtra("mode");
        switchMode(mode);
        // Config results are delivered to this activity's callbacks from here until onPause clears
        // the listener on finishing.
        ConfigDispatcher.getInstance().setListener(this);

    }

    @Override
    protected void onPause() {
        // Let go before the screen beneath resumes and registers itself.
        if (isFinishing()) {
            ConfigDispatcher.getInstance().setListener(null);
        }
        super.onPause();
    }

}
