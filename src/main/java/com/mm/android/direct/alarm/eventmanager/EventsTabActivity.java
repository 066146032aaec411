/*
 * Hosts the screen opened from an alarm push: it reads the intent extras once, then for device
 * type 0 shows a live preview with tabs for recorded video and pictures, and for any other type
 * shows a door preview with no tabs. Every fragment receives the same extras bundle, which the
 * video and picture paths extend with a channel lookup and a time window around the alarm. The end
 * of that window comes from a stored push-time setting. The back button and the back key both
 * finish with result code 100.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.playback.PlaybackFragment;
import com.mm.android.direct.cctv.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.DateUtils;
import com.mm.device.AlarmMessage;
import com.mm.device.ChannelDao2;
import com.mm.device.PartStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventsTabActivity extends FragmentActivity
{
    private RelativeLayout pushTopLayout;
    
    private TextView titleText;
    
    private Button backButton;
    
    private Bundle arguments;
    
    private int deviceType;
    
    private View videoTab;
    
    private View photoTab;
    
    private View liveTab;
    
    private View parentTab;
    
    /**
     * The back button finishes with result 100 and the return slide animation; each tab click
     * builds a new fragment that replaces the current one.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            if (backButton == v)
            {
                setResult(100);
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
            else if (videoTab == v)
            {
                showPlayback();
            }
            else if (photoTab == v)
            {
                showPicture();
            }
            else if (liveTab == v)
            {
                showLivePreview();
            }
        }
    };
    
    /**
     * Adds playback keys to the given bundle in place and returns that same bundle, so keys from
     * an earlier call stay until overwritten. If no channel matches ChannelID the bundle comes
     * back unchanged; if the alarm time fails to parse, only the channel keys are added and no
     * time window is set.
     */
    private Bundle buildPlaybackArguments(Bundle arg)
    {
        AlarmMessage msg = (AlarmMessage)arg.getSerializable("Message");
        
        String deviceSN = msg.getDeviceName();
        String time = msg.getAlarmTime();
        
        int channelID = arg.getInt("ChannelID");
        PartStatus part = ChannelDao2.getInstance().getChannelById(channelID);
        
        if (part != null)
        {
            arg.putInt("playbackType", -1);
            arg.putInt("channelId", channelID);
            arg.putInt("channelNum", part.getNum());
            arg.putString("channelName", part.getName());
            arg.putString("deviceName", deviceSN);
            arg.putBoolean("isAlarmBoxPushEvent", true);
            
            // The alarm time must match yyyy-MM-dd HH:mm:ss; a fixed US locale keeps parsing
            // independent of the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date eventTime = null;
            try
            {
                eventTime = dateFormat.parse(time);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            int seconds = getPushTimeSeconds();
            
            if (eventTime != null)
            {
                // The window starts 10 s before the alarm and ends getPushTimeSeconds() after it:
                // an alarm at 12:00:00 with pushTime 1 (30 s) gives start 11:59:50 and end
                // 12:00:30.
                Date pushBeforeTime = DateUtils.add(eventTime, Calendar.SECOND, -10);
                Date pushAfterTime = DateUtils.add(eventTime, Calendar.SECOND, seconds);
                Calendar tmpCal = DateUtils.toCalendar(pushBeforeTime);
                Calendar tmpCalEnd = DateUtils.toCalendar(pushAfterTime);
                
                // Year, month and day come from the start time only; Calendar months count from
                // zero, so one is added to give 1 to 12.
                arg.putInt("year", tmpCal.get(Calendar.YEAR));
                arg.putInt("month", tmpCal.get(Calendar.MONTH) + 1);
                arg.putInt("day", tmpCal.get(Calendar.DAY_OF_MONTH));
                
                arg.putInt("startHour", tmpCal.get(Calendar.HOUR_OF_DAY));
                arg.putInt("startMinute", tmpCal.get(Calendar.MINUTE));
                arg.putInt("startSecond", tmpCal.get(Calendar.SECOND));
                
                arg.putInt("endHour", tmpCalEnd.get(Calendar.HOUR_OF_DAY));
                arg.putInt("endMinute", tmpCalEnd.get(Calendar.MINUTE));
                arg.putInt("endSecond", tmpCalEnd.get(Calendar.SECOND));
            }
        }
        
        return arg;
    }
    
    /**
     * Must run before initViews, which branches on deviceType; a missing DeviceType key reads as
     * 0, the video-device case.
     */
    private void initArguments()
    {
        arguments = getIntent().getExtras();
        deviceType = arguments.getInt("DeviceType");
    }
    
    private void initViews()
    {
        pushTopLayout = (RelativeLayout)findViewById(R.id.push_top);
        titleText = (TextView)findViewById(R.id.tabs_title_center);
        
        backButton = (Button)findViewById(R.id.title_back);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
        videoTab = findViewById(R.id.tag_video);
        photoTab = findViewById(R.id.tag_photo);
        liveTab = findViewById(R.id.tag_live);
        parentTab = findViewById(R.id.tag_parent);
        
        backButton.setOnClickListener(tabClickListener);
        videoTab.setOnClickListener(tabClickListener);
        photoTab.setOnClickListener(tabClickListener);
        liveTab.setOnClickListener(tabClickListener);
        
        // device type 0 shows the video tabs, any other type shows the door title
        if (deviceType == 0)
        {
            videoTab.setVisibility(View.VISIBLE);
            photoTab.setVisibility(View.VISIBLE);
            liveTab.setVisibility(View.VISIBLE);
            parentTab.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }
        else
        {
            videoTab.setVisibility(View.GONE);
            photoTab.setVisibility(View.GONE);
            liveTab.setVisibility(View.GONE);
            parentTab.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.mian_menu_door);
        }
        
    }
    
    /**
     * The order matters: the layout must be set before initViews looks up views, and the arguments
     * must be read before the view setup and the first fragment, which use deviceType and the
     * bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.events_watch);
        initArguments();
        initViews();
        if (deviceType == 0)
        {
            showLivePreview();
        }
        else
        {
            showDoorPreview();
        }
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * commitAllowingStateLoss lets the replace go ahead even after the activity state has been
     * saved, at the cost of that change not being restored.
     */
    private void showPlayback()
    {
        videoTab.setSelected(true);
        photoTab.setSelected(false);
        liveTab.setSelected(false);
        
        Fragment playbackFragment = new PlaybackFragment();
        
        // The shared bundle is updated and kept, so a later live-preview tab also receives these
        // playback keys.
        arguments = buildPlaybackArguments(arguments);
        playbackFragment.setArguments(arguments);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, playbackFragment);
        ft.commitAllowingStateLoss();
    }
    
    private void showPicture()
    {
        videoTab.setSelected(false);
        photoTab.setSelected(true);
        liveTab.setSelected(false);
        
        Fragment playbackFragment = new PlaybackPictureFragment();
        
        arguments = buildPlaybackArguments(arguments);
        playbackFragment.setArguments(arguments);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, playbackFragment);
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Live preview only marks the bundle as an alarm-box push event and commits with commit(),
     * which throws if the activity state has already been saved.
     */
    private void showLivePreview()
    {
        videoTab.setSelected(false);
        photoTab.setSelected(false);
        liveTab.setSelected(true);
        
        Fragment previewFragment = new LivePreviewFragment();
        
        arguments.putBoolean("isAlarmBoxPushEvent", true);
        previewFragment.setArguments(arguments);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, previewFragment);
        ft.commit();
    }
    
    /**
     * Used only from onCreate for non-zero device types; no tab leads back here.
     */
    private void showDoorPreview()
    {
        Fragment doorPreviewFragment = new DoorPreviewFragment();
        
        arguments.putBoolean("isAlarmBoxPushEvent", true);
        doorPreviewFragment.setArguments(arguments);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, doorPreviewFragment);
        ft.commit();
    }
    
    /**
     * Maps the pushTime index stored in the private dss_config preferences to seconds: 0 gives 15,
     * 1 gives 30, 2 gives 60, 3 gives 120, 4 gives 300, and a missing key (-1) or any other value
     * gives 10. A stored 3, for example, ends the playback window two minutes after the alarm.
     */
    private int getPushTimeSeconds()
    {
        SharedPreferences sPerferences = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        int tmp = sPerferences.getInt("pushTime", -1);
        switch (tmp)
        {
            case -1:
                return 10;
            case 0:
                return 15;
            case 1:
                return 30;
            case 2:
                return 60;
            case 3:
                return 120;
            case 4:
                return 5 * 60;
            default:
                return 10;
        }
    }
    
    /**
     * The top bar hides in landscape and shows otherwise; this runs only for configuration changes
     * the activity handles itself instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            pushTopLayout.setVisibility(View.GONE);
        }
        else
        {
            pushTopLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back key also returns result 100 and finishes, but without the slide animation the back
     * button applies; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	LogHelper.d("alarmbox", "pushTabActivity onKeyDown", null);
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		this.setResult(100);
    		finish();
    		
    		return true;
    	}else
    		return super.onKeyDown(keyCode, event);
    }
}
