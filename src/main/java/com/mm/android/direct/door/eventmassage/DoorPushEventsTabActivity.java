/*
 * Opened for a push message, this activity shows one of three views in fragment_content: recorded
 * video, pictures or live preview, starting with the one that the pushType extra selects. The
 * "msg" extra is a "::"-separated record that each view parses to find the device, channel and
 * event time. The playback views ask for a window around the event whose length comes from the
 * saved pushTime choice. currentFragment, set through setCurrentFragment, decides what the back
 * key does and whether rotating to portrait shows the top bar. After a state restore, the activity
 * does not rebuild its tabs and hands over to the main page instead.
 */
package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.playback.PlaybackFragment;
import com.mm.android.direct.cctv.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.cloud.playback.PlaybackCloudFragment;
import com.mm.android.direct.cloud.storage.BaseRecordQueryFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.ScreenMetrics;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.device.ChannelDao2;
import com.mm.device.PartStatus;
import com.mm.common.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DoorPushEventsTabActivity extends FragmentActivity {
    /**
     * Checked first by each show method. While it is true, tab changes do nothing.
     */
    private boolean switching;
    private Button backButton;
    private View videoTab;
    private View photoTab;
    private View liveTab;
    private String pushMsg;
    /**
     * Optional channel list from the intent. When it is non-empty, its first entry replaces the
     * message's channel in buildPlaybackArgs.
     */
    private int[] linkChannelNums;
    /**
     * 0 opens video playback, 1 opens picture playback, and any other value opens live preview.
     */
    private int pushType;
    private RelativeLayout topBar;
    private Fragment currentFragment;

    /**
     * Shared by the back button and the three tabs. Taps in quick succession are dropped by the
     * fast-tap check.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (CommonUtils3.isFastTap()) return;
            // Result 100 is the same code the back key returns when no fragment is tracked.
            if (backButton == v) {
                setResult(100);
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            } else if (videoTab == v) {
                showVideoPlayback();
            } else if (photoTab == v) {
                showPicturePlayback();
            } else if (liveTab == v) {
                showLivePreview();
            }

        }
    };

    /**
     * Switches only when buildPlaybackArgs finds the device. Otherwise the tab selection and
     * content stay as they were.
     */
    private void showPicturePlayback() {
        if (switching) {
            return;
        }

        // A null result means a forwarded device id had no stored device.
        Bundle args = buildPlaybackArgs(pushMsg);
        if (args == null) {
            return;
        }
        videoTab.setSelected(false);
        photoTab.setSelected(true);
        liveTab.setSelected(false);
        PlaybackPictureFragment fragment = new PlaybackPictureFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();
    }

    /**
     * Expects msg to have at least five "::" fields. Field 1 must parse as an int and field 4 must
     * use "yyyy-MM-dd HH:mm:ss". Otherwise indexing or parsing throws. Returns null when a
     * forwarded device is not found.
     */
    private Bundle buildPlaybackArgs(String msg) {
        // msg format: deviceName::deviceId::channel::eventType::dateTime
        Bundle bundle = new Bundle();
        // For example, "Gate::1000007::2::AlarmLocal::..." gives device name Gate, device id
        // 1000007, channel 2 and event type AlarmLocal.
        String[] splitMsg = msg.split("::");
        String deviceName = splitMsg[0];
        String deviceIdStr = splitMsg[1];
        int deviceID = Integer.parseInt(deviceIdStr);
        String channelStr = splitMsg[2];
        String dateTime = splitMsg[4];

        List partList = new ArrayList<>();
        // Ids at or above 1000000 are forwarded devices. Removing the offset gives the stored id,
        // so 1000007 becomes 7, and its channels are read by serial number. Smaller ids take their
        // channels from ChannelDao2.
        if (deviceID >= 1000000) {
            // 转发
            int device = deviceID - 1000000;
            DeviceEntity deviceEntity = DeviceDao.getInstance(this, AppSession.getLoginAccount().getUsername(3)).getDeviceById(device);
            if (null == deviceEntity) {
                return null;
            }
            List<ChannelEntity> channelEntities = ChannelDao.getInstance(this, AppSession.getLoginAccount().getUsername(3)).getChannelListBySN(deviceEntity.getSN());
            for (ChannelEntity pt : channelEntities) {
                partList.add(pt.toChannel());
            }
        } else {
            partList = ChannelDao2.getInstance().getNormalChannels(deviceID);
        }

        // 报警事件，通道号超过获取到的通道列表，按照最后一个通道处理
        if (splitMsg[3].equals("AlarmLocal") && partList.size() - 1 < Integer.valueOf(channelStr)) {
            channelStr = (partList.size() - 1) + "";
        }

        // This runs after the alarm adjustment, so a linked channel number replaces any result
        // from it.
        if (linkChannelNums != null && linkChannelNums.length > 0) {
            channelStr = String.valueOf(linkChannelNums[0]);
        }

        int partType = -1;
        String channelName = null;
        int channelNumber;
        // The channel number doubles as the list index, so channel N is the Nth entry of partList.
        PartStatus partStatus = (PartStatus) partList.get(Integer.parseInt(channelStr));
        if (partStatus != null) {
            partType = partStatus.getPartType();
            channelName = partStatus.getSn();
        }
        // Under the channelId key the bundle carries the part type, or -1 when the list entry is
        // null.
        bundle.putInt("channelId", partType);
        try {
            channelNumber = Integer.parseInt(channelStr);
            bundle.putInt("channelNum", channelNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("channelName", channelName);
        bundle.putString("deviceName", deviceName);

        //设置时间点
        bundle.putBoolean("isPushEvent", true);
        // Locale.US keeps digit parsing the same on every device locale. A failed parse leaves
        // date null, and the bundle then gets no time or playbackType keys.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = sdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The window runs from 10 s before the event to getPushRecordTime seconds after it. For
        // example, 12:00:05 with 30 s gives 11:59:55 to 12:00:35. The window is kept within the
        // event's day, so start and end share its date.
        int second = getPushRecordTime();
        if (date != null) {
            Date startTime = DateUtils.add(date, Calendar.SECOND, -10);
            Date endTime = DateUtils.add(date, Calendar.SECOND, second);

            Calendar startDate = DateUtils.withinDay(startTime, date, false);
            Calendar endDate = DateUtils.withinDay(endTime, date, true);
            bundle.putInt("year", startDate.get(Calendar.YEAR));
            // Calendar months count from 0, so one is added to pass a 1-based month.
            bundle.putInt("month", (startDate.get(Calendar.MONTH) + 1));
            bundle.putInt("day", startDate.get(Calendar.DAY_OF_MONTH));
            bundle.putInt("startHour", startDate.get(Calendar.HOUR_OF_DAY));
            bundle.putInt("startMinute", startDate.get(Calendar.MINUTE));
            bundle.putInt("startSecond", startDate.get(Calendar.SECOND));
            bundle.putInt("endHour", endDate.get(Calendar.HOUR_OF_DAY));
            bundle.putInt("endMinute", endDate.get(Calendar.MINUTE));
            bundle.putInt("endSecond", endDate.get(Calendar.SECOND));
            bundle.putInt("playbackType", -1);
        }

        return bundle;
    }

    /**
     * In landscape at start, the window goes full screen and the top bar is hidden. With no
     * message, showLivePreview returns at once because pushMsg is null, so no fragment is added.
     */
    private void handleIntent() {
        if (isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            topBar.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        linkChannelNums = intent.getIntArrayExtra("linkChannelNums");
        pushMsg = intent.getStringExtra("msg");

        LogHelper.i("info", "pushMsg-" + pushMsg, null);
        if (pushMsg != null) {
            // A missing pushType defaults to 2, which opens live preview.
            pushType = intent.getIntExtra("pushType", 2);
            switch (pushType) {
                case 0:
                    showVideoPlayback();
                    break;
                case 1:
                    showPicturePlayback();
                    break;
                default:
                    showLivePreview();
            }
        } else {
            showLivePreview();
        }
    }

    private void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.push_top);
        backButton = (Button) findViewById(R.id.title_back);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
        videoTab = findViewById(R.id.tag_video);
        photoTab = findViewById(R.id.tag_photo);
        liveTab = findViewById(R.id.tag_live);

        backButton.setOnClickListener(tabClickListener);
        videoTab.setOnClickListener(tabClickListener);
        photoTab.setOnClickListener(tabClickListener);
        liveTab.setOnClickListener(tabClickListener);
        // Hidden from the start, so picture playback is reached only through pushType 1.
        photoTab.setVisibility(View.GONE);
    }

    private void showLivePreview() {
        if (switching || pushMsg == null) {
            return;
        }

        // Takes 1000000 away from field 1 of the message, so 1000007 looks up device 7. If the
        // device is not found, the tabs and content are left unchanged.
        DeviceEntity deviceEntity = DeviceDao.getInstance(this, AppSession.getUserAccount().getUsername(3)).getDeviceById(Integer.parseInt(pushMsg.split("::")[1]) - 1000000);
        if (null == deviceEntity) {
            return;
        }

        videoTab.setSelected(false);
        photoTab.setSelected(false);
        liveTab.setSelected(true);
        Fragment fragment = new DoorPreviewFragment();
        Bundle args = new Bundle();
        args.putBoolean("isMsgIntentPush", true);
        args.putString("deviceSN", deviceEntity.getSN());
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();

    }

    /**
     * Maps the saved pushTime choice to seconds: 0 to 15, 1 to 30, 2 to 60, 3 to 120 and 4 to 300.
     * A missing setting (-1) or any other value gives 10.
     */
    private int getPushRecordTime() {
        int result = 10;
        SharedPreferences preferences = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        int key = preferences.getInt("pushTime", -1);
        switch (key) {
            case -1:
                result = 10;
                break;
            case 0:
                result = 15;
                break;
            case 1:
                result = 30;
                break;
            case 2:
                result = 60;
                break;
            case 3:
                result = 120;
                break;
            case 4:
                result = 300;
                break;
        }
        return result;
    }

    /**
     * Equal width and height count as portrait. As a side effect, this stores the display density
     * in ScreenMetrics.
     */
    private boolean isLandscape() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        ScreenMetrics.density = metrics.density;
        return screenWidth > screenHeight;
    }

    /**
     * Looks up the device by the offset id in field 1 and the channel by serial and field 2. If
     * either is missing, nothing changes.
     */
    public void showVideoPlayback() {
        if (switching) {
            return;
        }

        DeviceEntity deviceEntity = DeviceDao.getInstance(this, AppSession.getUserAccount().getUsername(3)).getDeviceById(Integer.parseInt(pushMsg.split("::")[1]) - 1000000);
        if (null == deviceEntity) {
            return;
        }

        ChannelEntity channelEntity = ChannelDao.getInstance(this, AppSession.getUserAccount().getUsername(3)).getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(pushMsg.split("::")[2]));
        if (null == channelEntity) {
            return;
        }

        videoTab.setSelected(true);
        photoTab.setSelected(false);
        liveTab.setSelected(false);
        Fragment fragment = new PlaybackFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPushEvent", true);
        // Passes the channel row id plus 1000000, so row 5 is sent as 1000005.
        args.putInt("channelId", channelEntity.getId() + 1000000);
        int second = getPushRecordTime();
        // Uses the same window as picture playback, 10 s before the event to getPushRecordTime
        // seconds after it, but passes the Dates as they are, without the withinDay step.
        Date date = DateFormatter.parseDate(pushMsg.split("::")[4], "yyyy-MM-dd HH:mm:ss");
        Date startTime = DateUtils.add(date, Calendar.SECOND, -10);
        Date endTime = DateUtils.add(date, Calendar.SECOND, second);
        args.putSerializable("startTime", startTime);
        args.putSerializable("endTime", endTime);
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();

    }

    /**
     * The fragment stored here decides the back-key behaviour and whether the top bar returns in
     * portrait.
     */
    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    public void setTopBarVisible(boolean show) {
        topBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape always hides the top bar, whatever fragment is shown.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topBar.setVisibility(View.GONE);
        } else {
            // the cloud playback keeps the top bar hidden in portrait
            if (currentFragment instanceof PlaybackCloudFragment) {
                return;
            }
            topBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.events_watch);
        initViews();
        // handleIntent runs after initViews because it selects tabs and may hide the top bar found
        // there.
        handleIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogHelper.d("fragement", "pushTabActivity onKeyDown", null);
        // With no tracked fragment, back finishes with result 100. From a record query fragment,
        // it reopens video playback. From cloud playback, it pops the back stack. Any other
        // fragment falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment == null) {
                setResult(100);
                finish();
                return true;
            } else if (currentFragment instanceof BaseRecordQueryFragment) {
                showVideoPlayback();
                return true;
            } else if (currentFragment instanceof PlaybackCloudFragment) {
                // The query fragment is tracked before the pop, so the next back press is handled
                // for it.
                setCurrentFragment(getSupportFragmentManager().findFragmentByTag("tag_CloudRecordQueryFragment"));
                getSupportFragmentManager().popBackStack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After a restore, the activity starts the main page with "start" set and closes itself
        // instead of rebuilding its tabs.
        if (savedInstanceState != null) {
            Intent intent = new Intent();
            intent.putExtra("start", true);
            // The main page standing under this one opens anew in its place, not a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, CCTVMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
