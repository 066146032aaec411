/*
 * Shows and edits the local extended-alarm configuration of one alarm-box input on a device.
 * onCreate reads the device, counts, channel lists and a starting CFG_LOCAL_EXT_ALARME_INFO from
 * the intent, builds the display name arrays, and posts the cached config to uiHandler for
 * display. Each row opens a sub-page with startActivityForResult; onActivityResult writes the
 * returned value into alarmInfo.stuEventHandler and refreshes the row text. Switch rows keep their
 * state in the view tag, and saveConfig copies those tags into alarmInfo before handing it to
 * LocalExtAlarmManager. Query and save outcomes come back through the AlarmListener callbacks,
 * while a "disconnect" broadcast is deferred or shown according to activityState under stateLock.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmboxin;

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
import com.company.NetSDK.CFG_LOCAL_EXT_ALARME_INFO;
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
import com.mm.localalarm.LocalExtAlarmManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 报警箱报警输入配置页面
 */
public class AlarmboxInActivity extends BaseActivity implements LocalExtAlarmManager.AlarmListener 

{
	/**
	 * Read from the "deviceId" extra, defaulting to -1; used to look up the DeviceInfo and the
	 * device's channel names.
	 */
	private int deviceId;
	/**
	 * Only the value 20 is tested: it lowers the dejitter upper bound from 600 to 100.
	 */
	private int dvrType;	
	/**
	 * Null when no device matches deviceId, in which case loadData reports an error and stops
	 * before building names or showing config.
	 */
	private DeviceInfo device;
	/**
	 * Indexed by the record and snapshot channel indices; a length of 1 hides the snapshot channel
	 * picker.
	 */
	private String[] channelNames;
	/**
	 * One label per alarm input, indexed by the 0-based alarmInIndex returned from the input
	 * picker.
	 */
	private String[] alarmInNames;
	/**
	 * One label per alarm output, numbered from 01; built lazily and left null when there are no
	 * outputs.
	 */
	private String[] alarmOutNames;
	/**
	 * One label per alarm-box channel, indexed by alarmChannel in showConfig.
	 */
	private String[] alarmBoxNames;
	/**
	 * Played when the detail list is opened; hideAnimation is played when it is closed.
	 */
	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * The config being edited: taken from the intent, replaced by each successful onQueried,
	 * mutated by every editor result and sent as-is by saveConfig.
	 */
	private CFG_LOCAL_EXT_ALARME_INFO alarmInfo;
	
	/**
	 * 报警通道布局
	 */
	private View alarmChannelLayout;
	/**
	 * 报警通道显示
	 */
	private TextView alarmChannelText;
	/**
	 * 启动报警布局
	 */	
	private View startupLayout;
	/**
	 * 启动报警开关
	 */
	private ImageView startupSwitch;
	/**
	 * 报警详情布局
	 */	
	private View detailLayout;
	/**
	 * 报警详情开关
	 */
	private ImageView detailSwitch;
	/**
	 * 报警详情列表布局
	 */
	private View detailParent;
	/**
	 * 报警输入布局
	 */
	private View alarmInLayout;
	/**
	 * 报警输入显示
	 */	
	private TextView alarmInText;
	/**
	 * 检测时段布局
	 */
	private View detectLayout;
	/**
	 * 检测时段显示
	 */	
	private TextView detectText;
	/**
	 * 报警防抖布局
	 */
	private View dejitterLayout;
	/**
	 * 报警防抖显示
	 */
	private TextView dejitterText;
	/**
	 * 采样开关布局
	 */
	private View sensorLayout;
	/**
	 * 采样开关
	 */	
	private ImageView sensorSwitch;
	/**
	 * 闪光灯开关布局
	 */
	private View flashLightLayout;
	/**
	 * 闪光灯开关
	 */
	private ImageView flashLightSwitch;
	/**
	 * 闪光灯时长布局
	 */
	private View flashLightDelayLayout;
	/**
	 * 闪光灯时长显示
	 */
	private TextView flashLightDelayText;
	/**
	 * 录像开关布局
	 */
	private View recordLayout;
	/**
	 * 录像开关
	 */
	private ImageView recordSwitch;
	/**
	 * 录像时长布局
	 */
	private View recordDelayLayout;
	/**
	 * 录像时长显示
	 */
	private TextView recordDelayText;
	/**
	 * 录像通道布局
	 */
	private View recordChannelLayout;
	/**
	 * 录像通道显示
	 */
	private TextView recordChannelText;
	/**
	 * 报警输出开关布局
	 */
	private View alarmOutLayout;
	/**
	 * 报警输出开关
	 */	
	private ImageView alarmOutSwitch;
	/**
	 * 报警输出时长布局
	 */
	private View alarmOutDelayLayout;
	/**
	 * 报警输出时长显示
	 */
	private TextView alarmOutDelayText;
	/**
	 * 报警输出通道布局
	 */
	private View alarmOutChannelLayout;
	/**
	 * 报警输出通道显示
	 */
	private TextView alarmOutChannelText;
	/**
	 * 抓图开关布局
	 */
	private View snapLayout;
	/**
	 * 抓图通道选择布局
	 */
	private View snapChannelLayout;
	/**
	 * 抓图通道显示
	 */
	private TextView snapChannelText;
	/**
	 * 抓图开关
	 */	
	private ImageView snapSwitch;
	/**
	 * 断网广播接收器
	 */
	private DisconnectReceiver disconnectReceiver;
	/**
	 * 设备数据库
	 */
	private DeviceDatabase deviceDatabase;
	/**
	 * 页面暂停时，有断网消息判断模块
	 */
	private boolean disconnectedWhilePaused = false;
	/**
	 * A one-byte array used only as the monitor shared by onPause, onResume and
	 * DisconnectReceiver.
	 */
	private byte[] stateLock = new byte[1];
	/**
	 * Null until the first onPause or onResume; the receiver treats any value other than Pause,
	 * including null, as visible.
	 */
	private ActivityState activityState;
	/**
	 * 是否显示通道选项
	 */
	private boolean showChannels = true;
	/**
	 * Taken from the "chooseChannel" extra; a value of -1 is turned into 0 before display or
	 * query.
	 */
	private int alarmChannel = 0; // 报警通道
	/**
	 * 0-based; labels show it as index + 1, so 0 becomes " 01".
	 */
	private int alarmInIndex = 0; // 报警输入
	/**
	 * 报警输入数
	 */
	private Integer alarmInCount = 0;
	/**
	 * Sizes the numbered alarm output list built in loadData.
	 */
	private Integer alarmOutCount = 0;
	/**
	 * Passed to the channel picker as "showlist" when choosing the alarm-box channel (request
	 * 108).
	 */
	private ArrayList<Integer> alarmBoxInList = null;
	/**
	 * 报警输出集合
	 */
	private ArrayList<Integer> alarmBoxOutList = null;
	/**
	 * 闪光灯开关
	 */
	private boolean showFlashLight = true;
	  
	/**
	 * Order matters: initData must run before loadData, which needs device and the counts.
	 * loadData runs before initViews, but the messages it sends through uiHandler are only handled
	 * after onCreate returns, so every view found in initViews exists when showConfig and
	 * updateChannelVisibility touch it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.alarm_box_in_config);
        loadData();
        initViews();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
        disconnectReceiver = new DisconnectReceiver();
        registerReceiver(disconnectReceiver, filter);
    }
	
	/**
	 * Marks the page as paused under the lock so a disconnect arriving now is remembered instead
	 * of shown.
	 */
	@Override
	protected void onPause()
	{
		synchronized (stateLock)
		{
			activityState = ActivityState.Pause;
		}
		super.onPause();
	}

	/**
	 * Flips the state back under the same lock, so the receiver cannot record a disconnect between
	 * the state change and the flag check.
	 */
	@Override
	protected void onResume()

	{
		synchronized (stateLock)
		{
			activityState = ActivityState.Resume;
			// disconnectedWhilePaused is cleared once shown. The dialog cannot be cancelled, and
			// confirming it exits the page.
			if (disconnectedWhilePaused)
			{
				disconnectedWhilePaused = false;
				showDisconnectDialog(R.string.dev_state_disconnected, true);
			}
		}
		// The listener is set on every resume, so query and save callbacks go to the instance that
		// is currently visible.
		LocalExtAlarmManager.getInstance().setListener(this);
		super.onResume();
	}

	private enum ActivityState
	{
		Pause, Resume
	}
	
	/**
	 * Reads all launch extras; missing counts default to 0 and a missing flash-light flag defaults
	 * to true.
	 */
	private void initData()
	{
		CommonUtils3.initActivity(this);
		deviceDatabase = new DeviceDatabase();
		// Only a starting value: loading a config whose abFlashEn is false turns it off, and
		// nothing turns it back on.
		showFlashLight = getIntent().getBooleanExtra("flashLightInfo", true);
		deviceId = getIntent().getIntExtra("deviceId", -1);
		// 判断为svr或dvr
		dvrType = getIntent().getIntExtra("dvrType", 0);
		alarmInCount = getIntent().getIntExtra("alarmInCount", 0);
		alarmOutCount = getIntent().getIntExtra("alarmOutCount", 0);
		alarmBoxInList = getIntent().getIntegerArrayListExtra("alarmboxin");
		alarmBoxOutList = getIntent().getIntegerArrayListExtra("alarmboxout");
		alarmInfo = (CFG_LOCAL_EXT_ALARME_INFO) getIntent().getSerializableExtra("alamrNetInfo");
		alarmChannel = getIntent().getIntExtra("chooseChannel", 0);
		device = DeviceDao2.getInstance().getDeviceById(deviceId);

		showAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
		// The detail list is hidden only when the slide-out ends, so the animation stays visible;
		// the show path sets VISIBLE before it starts.
		hideAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				detailParent.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Binds each row and its click action. Request codes: 108 alarm-box channel, 110 alarm input,
	 * 109 record channels, 111 alarm-out channels and 112 snapshot channels go to the channel
	 * picker; 102 opens detection time sections; 103 to 106 open the delay editor for dejitter,
	 * flash, record and alarm-out delays.
	 */
	private void initViews()
	{

		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.remote_type_alarmbox_alarm_in);
		
		ImageView titleBack = (ImageView) findViewById(R.id.title_left_image);
		titleBack.setBackgroundResource(R.drawable.title_btn_back);
		titleBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				exit();
			}
		});
		ImageView btnSave = (ImageView) findViewById(R.id.title_right_image);
		btnSave.setBackgroundResource(R.drawable.title_save_btn);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				saveConfig();
			}
		});
		
		alarmChannelText = (TextView) findViewById(R.id.alarm_channel);
		alarmChannelLayout = findViewById(R.id.alarm_channel_layout);
		alarmChannelLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				chooseChannels(108);
			}
		});
		startupSwitch = (ImageView) findViewById(R.id.alarm_startup);
		startupLayout = findViewById(R.id.alarm_startup_layout);
		startupLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				toggleSwitch(startupSwitch);
			}
		});
		detailSwitch = (ImageView) findViewById(R.id.alarm_detail);
		
		detailLayout = findViewById(R.id.alarm_detail_layout);
		detailLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				toggleDetail();
			}
		});
		detailParent = findViewById(R.id.alarm_detail_parent);
		
		alarmInText = (TextView) findViewById(R.id.alarm_in);
		alarmInLayout = findViewById(R.id.alarm_in_layout);
		alarmInLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				chooseChannels(110);
			}
		});
		detectText = (TextView) findViewById(R.id.alarm_detect);
		detectLayout = findViewById(R.id.alarm_detect_layout);
		detectLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showDetectTime();
			}
		});
		
		dejitterText = (TextView) findViewById(R.id.alarm_dejitter);
		dejitterLayout = findViewById(R.id.alarm_dejitter_layout);
		dejitterLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// 按设备类型确定防抖上限
				int max = (20 == dvrType) ? 100 : 600;
				// Opens the editor on the current latch within 0..max, for example 0..100 when
				// dvrType is 20 and 0..600 otherwise.
				int delay = alarmInfo.stuEventHandler.nEventLatch;
				showDelaySetting(103, delay, 0, max, 
						getString(com.mm.android.direct.qseeplus.R.string.remote_dejitter));
			}
		});
		// The dejitter row is hidden right after wiring, and the sensor row below is hidden the
		// same way.
		dejitterLayout.setVisibility(View.GONE);
		sensorSwitch = (ImageView) findViewById(R.id.alarm_sensor);
		sensorLayout = findViewById(R.id.alarm_sensor_layout);
		sensorLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				toggleSwitch(sensorSwitch);
			}
		});
		sensorLayout.setVisibility(View.GONE);
		flashLightSwitch = (ImageView) findViewById(R.id.alarm_flash_light);
		flashLightLayout = findViewById(R.id.alarm_flashlight_layout);
		flashLightLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				toggleSwitch(flashLightSwitch);
			}
		});
		flashLightDelayText = (TextView) findViewById(R.id.alarm_flashlight_delay);
		flashLightDelayLayout = findViewById(R.id.alarm_flashlight_delay_layout);
		flashLightDelayLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Flash-light delay is edited within 10..300.
				int delay = alarmInfo.stuEventHandler.nFlashLatch;
				showDelaySetting(104, delay, 10, 300, 
						getString(com.mm.android.direct.qseeplus.R.string.remote_delay));
			}
		});
		recordSwitch = (ImageView) findViewById(R.id.alarm_record);
		recordLayout = findViewById(R.id.alarm_record_layout);
		recordLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				toggleSwitch(recordSwitch);
			}
		});
		recordDelayText = (TextView) findViewById(R.id.alarm_record_delay);
		recordDelayLayout = findViewById(R.id.alarm_record_delay_layout);
		recordDelayLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Record delay uses the same 10..300 range as the flash delay.
				int delay = alarmInfo.stuEventHandler.nRecordLatch;
				showDelaySetting(105, delay, 10, 300, 
						getString(com.mm.android.direct.qseeplus.R.string.remote_delay));
			}
		});
		recordChannelText = (TextView) findViewById(R.id.alarm_record_channel);
		recordChannelLayout = findViewById(R.id.alarm_record_channel_layout);
		recordChannelLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				chooseChannels(109);
			}
		});
		alarmOutSwitch = (ImageView) findViewById(R.id.alarm_alarmout);
		alarmOutLayout = findViewById(R.id.alarm_alarmout_layout);
		alarmOutLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				toggleSwitch(alarmOutSwitch);
			}
		});
		alarmOutDelayText = (TextView) findViewById(R.id.alarm_alarmout_delay);
		alarmOutDelayLayout = findViewById(R.id.alarm_alarmout_delay_layout);
		alarmOutDelayLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Alarm-out delay allows 0, so its range is 0..300.
				int delay = alarmInfo.stuEventHandler.nAlarmOutLatch;
				showDelaySetting(106, delay, 0, 300, 
						getString(com.mm.android.direct.qseeplus.R.string.remote_delay));
			}
		});
	    
		alarmOutChannelText = (TextView) findViewById(R.id.alarm_alarmout_channel);
		alarmOutChannelLayout = findViewById(R.id.alarm_alarmout_channel_layout);
		alarmOutChannelLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				chooseChannels(111);
			}
		});
		snapSwitch = (ImageView) findViewById(R.id.alarm_alarmout_snap);
		snapChannelText = (TextView) findViewById(R.id.snap_channel);
		snapLayout = findViewById(R.id.alarm_alarmout_snap_layout);
		snapLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				toggleSwitch(snapSwitch);
			}
		});
		snapChannelLayout = findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
		snapChannelLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				chooseChannels(112);
			}
		});
		// channelNames is already filled by loadData at this point; when the device was not found
		// it is null and the picker stays visible.
		if(channelNames != null && channelNames.length==1)
		{
			snapChannelLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The tag, "on" or "off", is the source of truth; the selected state only drives the drawable.
	 * equals is called on the tag, so a String tag must already be set.
	 */
	private void toggleDetail()
	{
		if(detailSwitch.getTag().equals("off"))
		{
			detailSwitch.setTag("on");
			detailSwitch.setSelected(true);	
			detailParent.setVisibility(View.VISIBLE);
			detailParent.startAnimation(showAnimation);
		}
		else
		{
			detailSwitch.setTag("off");
			detailSwitch.setSelected(false);	
			detailParent.startAnimation(hideAnimation);
		}
	
	}
	
	/**
	 *时长设置 
	 *@param requestCode
	 *@param lastValue
	 *@param minValue
	 *@param maxValue
	 *@param title
	 */
	private void showDelaySetting(int requestCode,int lastValue,int minValue,int maxValue,String title)
	{
		// The editor gets the current value and bounds as "delay", "min" and "max"; its result is
		// read back from the "delay" extra in onActivityResult.
		Intent i = new Intent();
		i.setClass(AlarmboxInActivity.this, DelaySettingActivity.class);
		i.putExtra("delay", lastValue);
		i.putExtra("min", minValue);
		i.putExtra("max", maxValue);
		i.putExtra("configTitle", title);
		startActivityForResult(i, requestCode);
		overridePendingTransition(R.anim.activity_right,R.anim.activity_left);
	}
	
	/**
	 * 页面选项改变开关　ON/OFF　
	 *@param img 
	 */
	private void toggleSwitch(ImageView img)
	{
		// Flips the tag that saveConfig reads later; nothing in the config changes until save.
		if(img.getTag().equals("off"))
		{
			img.setTag("on");
			img.setSelected(true);	
		}
		else
		{
			img.setTag("off");
			img.setSelected(false);	
		}
	}
	
	/**
	 * 按配置设置开关　ON/OFF　
	 *@param img 
	 *@param enable
	 */
	private void setSwitch(ImageView img, boolean enable)
	{
		// Used by showConfig so that tags match the loaded config before the user toggles
		// anything.
		if(enable)
		{
			img.setTag("on");
			img.setSelected(true);	
		}
		else
		{
			img.setTag("off");
			img.setSelected(false);	
		}
	}
	
	/**
	 * 从配置文件获取数据显示在配置页面上
	 * @param channel 通道
	 * @param index 报警输入
	 * @param fromCache 是否需要从缓存中读取
	 */
	private void loadConfig(int channel,int  index,boolean fromCache)
	{
		// From the device: the progress dialog stays up until onQueried, which displays
		// alarmChannel and alarmInIndex from the fields, not these parameters; the query itself
		// uses only the channel.
		if(!fromCache)
		{
			showProgress(R.string.common_msg_wait, false);
			LocalExtAlarmManager.getInstance().queryAlarm(device, channel);
		}
		else
		{
			// From the cache: the current alarmInfo is shown as it stands, and a false abFlashEn
			// hides the flash rows.
			if(!alarmInfo.stuEventHandler.abFlashEn)
			{
				showFlashLight = false;
			}
			Message msg = new Message();
			// Maps -1 to 0 because channel indexes alarmBoxNames in showConfig.
			channel = (channel==-1)?0:channel;
			
			msg.what =100;
			msg.arg1 = channel;
			msg.arg2 = index;
			uiHandler.sendMessage(msg);
		}
	}
	
	// 100：刷新配置显示，101：更新通道选项显示
	private Handler uiHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Drops messages that arrive after exit has called finish, so views of a closing page
			// are not updated.
			if(AlarmboxInActivity.this.isFinishing())
			{
				return;
			}
			switch (msg.what) {
			case 100:
				int channel 	= msg.arg1;
				int alarmIndex  =  msg.arg2;
				showConfig(channel,alarmIndex);
				break;
			case 101:
				updateChannelVisibility();
				break;

			default:
				break;
			}
		}
	};
	
	 
	//报警输入数不大于1时隐藏通道选项
	private void updateChannelVisibility()
	{
		// Applies the showChannels decision made in loadData. The record delay row takes the
		// last-item background because the record channel row below it is hidden.
		if(!showChannels)
		{
			alarmChannelLayout.setVisibility(View.GONE);
			recordChannelLayout.setVisibility(View.GONE);
			recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
			alarmOutChannelLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onQueried(int result, LoginHandle handle,CFG_LOCAL_EXT_ALARME_INFO info)
	{
		dismissProgress();
		// Result 0 means success; the new config replaces alarmInfo and is shown through
		// uiHandler, like the cached path.
		if(result==0){
			this.alarmInfo = info;
			if(!this.alarmInfo.stuEventHandler.abFlashEn)
			{
				showFlashLight = false;
			}
			Message msg = new Message();
			if(alarmChannel==-1)
			{
				alarmChannel = 0;
			}
			
			msg.what =100;
			msg.arg1 = alarmChannel;
			msg.arg2 =alarmInIndex;
			uiHandler.sendMessage(msg);
		}else
			onSpeedChanged(R.string.common_msg_get_cfg_failed);
	}

	@Override
	public void onLocalExtAlarmSet(int result)
	{
		dismissProgress();
		// Any non-zero result is reported as a save failure.
		onSpeedChanged(result == 0 ? R.string.common_msg_save_cfg_success : R.string.common_msg_save_cfg_failed);
	}
	
	private void showDetectTime()
	{
		// Flattens the 7×6 grid of time sections row by row into strings such as "1
		// 08:00:00-17:30:00", from mask 1, begin 8:00:00 and end 17:30:00. Locale.US keeps ASCII
		// digits so parseTimeSection can read them back.
		ArrayList<String> list = new ArrayList<String>();
		CFG_TIME_SECTION[][] timeSection = alarmInfo.stuEventHandler.stuTimeSection.stuTimeSection;
		for(int i=0;i<7;i++)
		{
			for(int j=0;j<6;j++)
			{
				list.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",timeSection[i][j].dwRecordMask,timeSection[i][j].nBeginHour,timeSection[i][j].nBeginMin,timeSection[i][j].nBeginSec,timeSection[i][j].nEndHour,timeSection[i][j].nEndMin,timeSection[i][j].nEndSec));
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, DetectShowActivity.class);
		intent.putStringArrayListExtra("time", list);
		startActivityForResult(intent, 102);
		overridePendingTransition(R.anim.activity_right,R.anim.activity_left);
	}
	
	private void updateTimeSections(ArrayList<String> list)
	{
		// Expects the list in the same row-major order with 42 entries; for example day i=1,
		// section j=2 reads entry 1*6+2 = 8.
		CFG_TIME_SECTION[][] timeSection = alarmInfo.stuEventHandler.stuTimeSection.stuTimeSection;
		for(int i=0;i<7;i++)
		{
			for(int j=0;j<6;j++)
			{
				parseTimeSection(list.get(i*6+j),timeSection[i][j]);
			}
		}
	}
	
	private void parseTimeSection(String str,CFG_TIME_SECTION timeSection)
	{
		// Splits "mask HH:MM:SS-HH:MM:SS" on the space, then on '-', then on ':'. "1
		// 08:00:00-17:30:00" gives mask 1, begin 8/0/0 and end 17/30/0. A malformed string throws
		// NumberFormatException or ArrayIndexOutOfBoundsException.
		String[] parameters = str.split(" ");
		timeSection.dwRecordMask = Integer.parseInt(parameters[0]);
		String[] time = parameters[1].split("-");
		String[] time1 = time[0].split(":");
		String[] time2 = time[1].split(":");
		timeSection.nBeginHour = Integer.parseInt(time1[0]);
		timeSection.nBeginMin = Integer.parseInt(time1[1]);
		timeSection.nBeginSec = Integer.parseInt(time1[2]);
		timeSection.nEndHour = Integer.parseInt(time2[0]);
		timeSection.nEndMin = Integer.parseInt(time2[1]);
		timeSection.nEndSec = Integer.parseInt(time2[2]);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled sub-pages change nothing.
		if (resultCode != Activity.RESULT_OK) 
		{
			return ;
		}
		String Second = getString(com.mm.android.direct.qseeplus.R.string.remote_second);
		int delay =0;
		// The delay cases (103 to 106) run even when data is null, and then write 0.
		if (data!=null) {
			delay = data.getIntExtra("delay", 0);
		}
		CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuEventHandler;
		switch (requestCode)
		{
			case  108: //选择报警通道
				if (data != null) {
					alarmChannel = data.getIntExtra("channelNum", 0);
					// Changing the alarm-box channel reloads that channel's config from the device
					// rather than reusing the cached one.
					loadConfig(alarmChannel, alarmInIndex, false);
				}
				break;
			case 111: //选择报警输出通道

					if (data != null) {
					    int[] alarmout = data.getIntArrayExtra("usefulChannel");
						// The picked indices go through CommonUtils2.indicesToBitmap together with
						// the existing mask. A non-empty pick also sets abAlarmOutMask, while an
						// empty pick leaves that flag as it was.
						stuEventHandler.dwExAlarmOutMask = CommonUtils2.indicesToBitmap(alarmout,stuEventHandler.dwExAlarmOutMask);
						if(alarmout.length>0){
							stuEventHandler.abAlarmOutMask = true;
						}
						showAlarmOutChannels(alarmout);
					}
					break;
	
				case 106: //选择报警输出延时
		
							alarmOutDelayText.setText(delay+Second);
							stuEventHandler.nAlarmOutLatch = delay;
							break;
		
				case 103: //选择报警防抖
			
							dejitterText.setText(delay+Second);
							stuEventHandler.nEventLatch = delay;
							break;
			case 112: //选择抓拍通道
				
				if (data != null) {
				    int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
					// Same pattern as the alarm-out mask, applied to the snapshot mask and its
					// abSnapshot flag.
					stuEventHandler.dwSnapshot = CommonUtils2.indicesToBitmap(usefulChannel,stuEventHandler.dwSnapshot);
					if(usefulChannel.length>0){
						stuEventHandler.abSnapshot = true;
					}
					showSnapChannels(usefulChannel);
				}
					break;
		case 104: //选择闪光灯延时
		
					flashLightDelayText.setText(delay+Second);
					stuEventHandler.nFlashLatch = delay;
					break;
			case 102: //检测时段
			
					if (data != null) 
					{
						updateTimeSections(data.getStringArrayListExtra("time"));
					}
					break;
			case 105: //选择录像延时
			
					recordDelayText.setText(delay+Second);
					stuEventHandler.nRecordLatch =delay;
					break;
			
			case 110: //选择报警输入
	
					if (data != null) 
					{
						int current = data.getIntExtra("channelNum", 0);
						// alarmInNames is indexed by the returned position, so it must be below
						// alarmInCount.
						alarmInText.setText(alarmInNames[current]);
						alarmInIndex = current;
						// Only the label changes: the cached alarmInfo is shown again with no new
						// query.
						showConfig(alarmChannel, alarmInIndex);
					}
					break;
					case 109: //选择录像通道
			
					if (data != null) 
					{
						int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
						// Same pattern as the alarm-out mask, applied to the record mask and its
						// abRecordMask flag.
						stuEventHandler.dwRecordMask = CommonUtils2.indicesToBitmap(usefulChannel,stuEventHandler.dwRecordMask);
						if(usefulChannel.length>0){
							stuEventHandler.abRecordMask = true;
						}
						showRecordChannels(usefulChannel);
					}
					break;
	
	default:
		break;
	}


	}
	
	private void showConfig(int channel,int alarmIndex){
		// Fills every row from alarmInfo; channel must be a valid index into alarmBoxNames, which
		// holds alarmInCount entries. The detection row text is cleared instead of summarised.
		CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuEventHandler;
		//alarmBoxName
		alarmChannelText.setText(alarmBoxNames[channel]);
	
		setSwitch(startupSwitch, alarmInfo.bEnable);
		
		//alarmInName
		alarmInText.setText(getString(R.string.remote_alarm_in)+ String.format(Locale.US, " %02d", alarmIndex+1));
		
		String time = getString(R.string.remote_second);
		
		detectText.setText("");
		
		dejitterText.setText(stuEventHandler.nEventLatch+time);
		
		// When flash is unsupported, both flash rows are hidden and their switch tag keeps
		// whatever it held before.
		if(showFlashLight)
		{
			setSwitch(flashLightSwitch, stuEventHandler.bFlashEnable);
			flashLightDelayText.setText(stuEventHandler.nFlashLatch+time);
		}
		else
		{
			flashLightLayout.setVisibility(View.GONE);
			flashLightDelayLayout.setVisibility(View.GONE);
		}
		
		setSwitch(recordSwitch, stuEventHandler.bRecordEnable);
		recordDelayText.setText(stuEventHandler.nRecordLatch+time);
		// Each channel row is rebuilt from the index array that CommonUtils2.bitmapToIndices
		// returns for the matching mask.
		showRecordChannels(CommonUtils2.bitmapToIndices(stuEventHandler.dwRecordMask));
		
		setSwitch(alarmOutSwitch, stuEventHandler.bAlarmOutEn);
		alarmOutDelayText.setText(stuEventHandler.nAlarmOutLatch+time);
		showAlarmOutChannels(CommonUtils2.bitmapToIndices(stuEventHandler.dwExAlarmOutMask));
		showSnapChannels(CommonUtils2.bitmapToIndices(stuEventHandler.dwSnapshot));
		setSwitch(snapSwitch, stuEventHandler.bSnapshotEn);
		
	}
	
	private void showRecordChannels(int[] channels)
	{
		StringBuffer stringBuffer = new StringBuffer();
		// Indices beyond channelNames are skipped. With indices {0,2} and names [A,B,C] the text
		// becomes "A C ", with a trailing space.
		for (int i = 0; i < channels.length; i++) 
		{
			int channel = channels[i];
			if(channel < channelNames.length)
			{
				stringBuffer.append(channelNames[channel]+" ");
			}
		}
		recordChannelText.setText(stringBuffer.toString());
	}
	
	/**
	 * Works the same way as showRecordChannels, but writes into the snapshot channel text.
	 */
	private void showSnapChannels(int[] channels)
	{
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < channels.length; i++) 
		{
			int channel = channels[i];
			if(channel<channelNames.length)
			{
				stringBuffer.append(channelNames[channel]+" ");
			}
		}
		snapChannelText.setText(stringBuffer.toString());
	}
	
	private void showAlarmOutChannels(int[] channels)
	{
		// Builds the names lazily when there were no outputs at load time. If they are still null
		// (an empty index array), the row text is left unchanged.
		if(alarmOutNames == null) {
			initAlarmOutNames(channels);
		}
		if(alarmOutNames == null) {
			return;
		}
		StringBuffer stringBuffer = new StringBuffer();
		// Indices are positions in alarmOutNames. With 4 outputs the names end in 01..04, so
		// indices {0,3} show the 01 and 04 labels.
		for (int i = 0; i < channels.length; i++) 
		{
			int channel = channels[i];
			if(channel < alarmOutNames.length)
			{
				stringBuffer.append(alarmOutNames[channel]+" ");
			}
		}
		alarmOutChannelText.setText(stringBuffer.toString());
	}
	
	/**
	 * Delays, masks and time sections were already written by onActivityResult; here only the five
	 * switch tags are copied into the config before sending it for alarmChannel.
	 */
	private void saveConfig()
	{
		showProgress(R.string.common_msg_wait, false);
		CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuEventHandler;
		alarmInfo.bEnable 				=	startupSwitch.getTag().equals("on");
		stuEventHandler.bFlashEnable	=	flashLightSwitch.getTag().equals("on");
		stuEventHandler.bRecordEnable	=	recordSwitch.getTag().equals("on");
		stuEventHandler.bAlarmOutEn		=	alarmOutSwitch.getTag().equals("on");
		stuEventHandler.bSnapshotEn		=	snapSwitch.getTag().equals("on");
		
		// The outcome arrives in onLocalExtAlarmSet, which dismisses the progress shown above.
		LocalExtAlarmManager.getInstance().setAlarm(device, alarmChannel,alarmInfo);
	}
	
	/**
	 * 报警输入字符串数组
	 * @param num
	 */
	private void initAlarmInNames(final int num)
	{
		// For num 3 the labels end in " 01", " 02" and " 03"; num 0 gives an empty array.
		String alarmin = getString(R.string.remote_alarm_in);
		
		alarmInNames = new String[num];
		for(int i=0;i<num;i++){
			String name = alarmin + String.format(Locale.US, " %02d", i+1);
			alarmInNames[i] = name;
		}
	
	}
	/**
	 * 通道名称数组
	 * @param num
	 */
	private void initAlarmBoxNames(final int num)
	{
		// Built like initAlarmInNames but with the alarm-box title; it is sized by alarmInCount as
		// well.
		String alarmbox = getString(R.string.remote_type_alarmbox_alarm_in);
		
		alarmBoxNames = new String[num];
		for(int i=0;i<num;i++){
			String name = alarmbox + String.format(Locale.US, " %02d", i+1);
			alarmBoxNames[i] = name;
		}
	
	}
	
	/**
	 * 报警输出字符串
	 * @param outputChannel
	 */
	private void initAlarmOutNames(final int[] outputChannel)
	{	
		// An empty array leaves alarmOutNames as it was, null on first use, which is why
		// showAlarmOutChannels checks it again.
		int length = outputChannel.length;
		if(length>0){
			String alarmout = getString(R.string.fun_alarm_out);
			alarmOutNames = new String[length];
			for(int i=0;i<length;i++){
				String name = alarmout + String.format(Locale.US, " %02d", outputChannel[i]);
				alarmOutNames[i] = name;
			}
		}
		
	}
	
	/**
	 * 
	 * @param requestCode
	 *            定位请求id
	 */
	private void chooseChannels(int requestCode)
	{
		// Each case passes the current selection as "usefulChannel" and the labels as
		// "channelNames". The two single-value choices (108 and 110) add "type" 100 and send a
		// one-element array. An unknown code sends both extras as null.
		int[] channels = null;
		String[] names = null;
		CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuEventHandler;
		Intent it = new Intent();
		switch (requestCode) {
		case 109:
			channels  = CommonUtils2.bitmapToIndices(stuEventHandler.dwRecordMask);
			names = channelNames;
			break;
		case 111:
			it.putExtra("showlist", alarmBoxOutList);
			channels  = CommonUtils2.bitmapToIndices(stuEventHandler.dwExAlarmOutMask);
			names = alarmOutNames;
			break;
		case 110:
			it.putExtra("type", 100);
			channels  = new int[]{alarmInIndex};
			names  = alarmInNames;
			break;
		case 112:
			channels  = CommonUtils2.bitmapToIndices(stuEventHandler.dwSnapshot);
			names = channelNames;
			break;
		case 108:
			it.putExtra("type", 100);
			it.putExtra("showlist", alarmBoxInList);
			channels  = new int[]{alarmChannel};
			names  = alarmBoxNames;
			break;
		default:
			break;
		}
		
			it.putExtra("usefulChannel", channels);
			it.putExtra("channelNames", names);
			it.setClass(this, ChannelChooseActivity.class);
			startActivityForResult(it, requestCode);
			overridePendingTransition(R.anim.activity_right,R.anim.activity_left);
	}
	
	private void loadData()
	{
		// When no device was found, a message is reported and nothing is loaded, so the name
		// arrays stay null.
		if(device==null){
			onSpeedChanged(R.string.common_msg_connect_timeout);
			return;
		}
		
		// The channel rows are shown only when there is more than one alarm input.
		if (alarmInCount > 1) 
		{
			showChannels = true;
		}
		else
		{
			showChannels = false;
		}
		
		// Queued rather than run now, so it is handled after initViews has bound the rows.
		uiHandler.sendEmptyMessage(101);
		
		// Alarm outputs are numbered from 1, so an alarmOutCount of 3 gives {1,2,3} and labels
		// ending in 01..03.
		int max = alarmOutCount;
		int [] mArray = new int[max];
		// 报警输出编号从1开始
		for(int i=0;i<max;i++){
			mArray[i] = i + 1;
		}
		
		initAlarmInNames(alarmInCount);
		initAlarmBoxNames(alarmInCount);
		initAlarmOutNames(mArray);
		
		channelNames= ChannelDao2.getInstance().getNormalChannelNames(deviceId).toArray(new String[]{});
		
		// The first display uses the config passed in the intent, with no device query.
		loadConfig(alarmChannel, 0, true);
	}
	
	private void releaseData()
	{
		
	}
	  
	private void release()
	{
		// Closes the database and drops the receiver; unregisterDisconnectReceiver nulls its
		// field, so calling release again from onDestroy does not unregister twice.
		deviceDatabase.close();
		releaseData();
		unregisterDisconnectReceiver();
	}
	
	private void exit()
	{
		// Resources are released before finish, and the back transition is played afterwards.
		release();
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	    switch (keyCode)
	    {
	    // Back runs exit and returns true, so the key is consumed and the default back handling is
	    // skipped.
	    case KeyEvent.KEYCODE_BACK:
	    	exit();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
    }
	  
	@Override
    protected void onDestroy()
    {
	    release();
	    super.onDestroy();
    }
	
	/**
	 * 显示提示对话框
	 * @param messageId 提示文字
	 * @param exitOnConfirm 确认后是否退出页面
	 */
	private void showDisconnectDialog(final int messageId, final boolean exitOnConfirm)
	{
		// Posts the dialog to the UI thread and skips it when the page is already finishing. Any
		// exception from building or showing it is printed and swallowed.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (AlarmboxInActivity.this.isFinishing())
				{
					return;
				}
				try
				{
					new CommonAlertDialog.Builder(AlarmboxInActivity.this).setMessage(messageId).setCancelable(false)
							.setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener()
							{
								@Override
								public void onClick(CommonAlertDialog dialog, int which)
								{
									if (exitOnConfirm)
									{
										exit();
									}
								}
							}).show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	private class DisconnectReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The receiver handles only the "disconnect" action it was registered for.
			if (action.equals("disconnect"))
			{
				synchronized (stateLock) // 退出里面有UI调用，所以需要判断Activity退出情况
				{
					// Paused: the disconnect is remembered and shown by onResume. Otherwise the
					// dialog is shown now.
					if (activityState == ActivityState.Pause)
					{
						disconnectedWhilePaused = true;
					}
					else
					{
						showDisconnectDialog(R.string.dev_state_disconnected, true);
					}
				}
				// Unregistering after the first broadcast means at most one disconnect dialog is
				// shown per page.
				unregisterDisconnectReceiver();
			}
		}
	}
	
	private void unregisterDisconnectReceiver()
	{
		// The null check and the reset make repeated calls harmless, whether they come from the
		// receiver, exit or onDestroy.
		if (null != disconnectReceiver)
		{
			unregisterReceiver(disconnectReceiver);
			disconnectReceiver = null;
		}
	}
}
