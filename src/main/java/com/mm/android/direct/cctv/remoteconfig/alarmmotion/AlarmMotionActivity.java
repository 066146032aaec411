/*
 * Shows one alarm-input configuration (CFG_ALARMIN_INFO) that arrives in the launching intent,
 * lets the user edit it, and writes it back through AlarmManager. onCreate reads the intent
 * (initData), builds name tables and posts handler messages (loadConfig), then binds the views
 * (initViews). The handler messages run after onCreate returns, so the views exist when they are
 * filled. Sub-screens for delays, channels and the detect schedule return through
 * onActivityResult, which stores their values straight into alarmInfo. Switch states are kept only
 * in the "on"/"off" view tags until saveConfig copies them back before the write.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmmotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.a.b.alarm.AlarmManager;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog.OnAlertButtonClickListener;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmMotionActivity extends BaseActivity implements
		AlarmManager.Listener {
	/**
	 * Set by loadConfig to true only when more than one alarm input exists; when false,
	 * updateVisibility hides the channel-choice rows.
	 */
	private boolean multiChannel = true;
	private TextView channelText;
	private ImageView startupImage;
	private TextView alarmInText;
	private TextView dejitterText;
	private ImageView sensorImage;
	private TextView flashDelayText;
	private ImageView flashImage;
	private TextView recordDelayText;
	private ImageView recordImage;
	private TextView recordChannelText;
	private ImageView alarmOutImage;
	private TextView alarmOutDelayText;
	private TextView alarmOutChannelText;
	private TextView snapChannelText;
	private ImageView snapImage;
	private TextView detectText;

	private View channelLayout;
	private View alarmInLayout;
	private View detectLayout;
	private View dejitterLayout;
	private View flashLayout;
	private View recordLayout;
	private View recordDelayLayout;
	private View recordChannelLayout;
	private View flashDelayLayout;
	private View alarmOutLayout;
	private View alarmOutDelayLayout;
	private View alarmOutChannelLayout;
	private View snapChannelLayout;

	private String[] channelNames;
	private String[] alarmInNames;
	private String[] alarmOutNames;

	/**
	 * Alarm-input index that queries and writes target; it starts at alarmInfo.nChannelID and is
	 * replaced by the result of chooser 108.
	 */
	private int channelId = 0;
	/**
	 * Zero-based index shown in the alarm-in row; it is displayed as index + 1, so 0 reads " 01".
	 */
	private int alarmInChannel = 0;

	/**
	 * Boxed, so array sizes and loop bounds that use these counts unbox them.
	 */
	private Integer alarmInCount = 0;
	private Integer alarmOutCount = 0;

	/**
	 * Starts from the "flashLightInfo" extra and is cleared whenever a shown config has abFlashEn
	 * false; when false, showAlarmConfig hides both flash rows.
	 */
	private boolean flashLightEnabled = true;
	private DeviceInfo deviceInfo;
	private CFG_ALARMIN_INFO alarmInfo;

	private DisconnectReceiver disconnectReceiver;

	private Animation showAnimation;
	private Animation hideAnimation;
	private View detailParent;

	private DeviceDatabase session;

	private int deviceId;

	private View sensorLayout;

	private int dvrType;

	private View detailLayout;

	private View startupLayout;

	private ImageView detailImage;

	private View snapLayout;

	/**
	 * Holds a disconnect that arrived while paused, so onResume can show it later; this flag and
	 * state are only read or written while holding lock.
	 */
	private boolean pendingDisconnect = false;
	private byte[] lock = new byte[1];
	private enum ActivityState {Pause, Resume}
	private ActivityState state;

	/**
	 * Must run before loadConfig and initViews, which read the counts, deviceId and alarmInfo set
	 * here; the intent must carry "alarmMotionInfo", since channelId is read from it at once.
	 */
	private void initData() {
		CommonUtils3.initAppConfig(this);
		session = new DeviceDatabase();

		Intent intent = getIntent();
		flashLightEnabled = intent.getBooleanExtra("flashLightInfo", true);
		deviceId = intent.getIntExtra("deviceId", -1);
		dvrType = intent.getIntExtra("dvrType", 0);
		alarmInCount = intent.getIntExtra("alarmInCount", 0);
		alarmOutCount = intent.getIntExtra("alarmOutCount", 0);
		alarmInfo = (CFG_ALARMIN_INFO) intent.getSerializableExtra("alarmMotionInfo");
		channelId = alarmInfo.nChannelID;
		deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);

		showAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
		hideAnimation = AnimationUtils
				.loadAnimation(this, R.anim.push_top_out2);
		// The hide animation only slides the panel out, so the panel is set to GONE once the
		// animation ends; toggleDetailPanel makes it VISIBLE before the show animation starts.
		hideAnimation.setAnimationListener(new AnimationListener() {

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
	 * Message 100 fills every row from alarmInfo, with the channel in arg1 and the alarm-in index
	 * in arg2; message 101 applies multiChannel. Both are skipped once the activity is finishing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 100: {
				int channelId = msg.arg1;
				int alarmInChannel = msg.arg2;
				showAlarmConfig(channelId, alarmInChannel);
				break;
			}

			case 101:
				updateVisibility();
				break;
			}
		}
	};

	/**
	 * Every row is redrawn from the held alarmInfo, so it also undoes any unsaved switch toggles.
	 * Delays are shown as the number plus the localized seconds suffix. Channel masks are turned
	 * into index lists by bitmapToIndices before their names are looked up.
	 */
	private void showAlarmConfig(int channelId, int alarmInChannel) {
		CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuEventHandler;
		channelText.setText(alarmInNames[channelId]);
		setSwitch(startupImage, alarmInfo.bEnable);

		alarmInText.setText(getString(R.string.remote_alarm_in)
				+ String.format(Locale.US, " %02d", alarmInChannel + 1));

		String second = getString(R.string.remote_second);
		detectText.setText("");

		dejitterText.setText(String.valueOf(stuEventHandler.nEventLatch)
				+ second);

		// An alarm type of 1 shows the sensor switch on; saveConfig writes 1 or 0 back from the
		// tag.
		boolean isSensor = alarmInfo.nAlarmType == 1;
		setSwitch(sensorImage, isSensor);
		if (flashLightEnabled) {
			setSwitch(flashImage, stuEventHandler.bFlashEnable);
			flashDelayText.setText(stuEventHandler.nFlashLatch + second);
		} else {
			flashLayout.setVisibility(View.GONE);
			flashDelayLayout.setVisibility(View.GONE);
		}

		setSwitch(recordImage, stuEventHandler.bRecordEnable);
		recordDelayText.setText(stuEventHandler.nRecordLatch + second);
		int[] ary = CommonUtils2.bitmapToIndices(stuEventHandler.dwRecordMask);
		showRecordChannels(ary);

		setSwitch(alarmOutImage, stuEventHandler.bAlarmOutEn);
		alarmOutDelayText.setText(stuEventHandler.nAlarmOutLatch + second);
		showAlarmOutChannels(CommonUtils2.bitmapToIndices(stuEventHandler.dwAlarmOutMask));
		showSnapChannels(CommonUtils2.bitmapToIndices(stuEventHandler.dwSnapshot));
		setSwitch(snapImage, stuEventHandler.bSnapshotEn);
	}

	/**
	 * DelaySettingActivity gets the current value and the allowed range; its "delay" result comes
	 * back to onActivityResult under the same request code.
	 */
	private void openDelaySetting(int requestCode, int delay, int min, int max,
			String configTitle) {
		Intent intent = new Intent();
		intent.setClass(this, DelaySettingActivity.class);
		intent.putExtra("delay", delay);
		intent.putExtra("min", min);
		intent.putExtra("max", max);
		intent.putExtra("configTitle", configTitle);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	// When the flag is false the config is queried from the device,
	// otherwise the config already held is shown.
	private void getAlarmConfig(int channelId, int alarmInChannel,
			boolean showProgress) {
		if (!showProgress) {
			showProgress(R.string.common_msg_wait, false);
			// The result arrives in onQueryResult, which replaces alarmInfo, dismisses this
			// progress and posts message 100.
			AlarmManager.getInstance().startQuery(deviceInfo, channelId);
		} else {
			if (!alarmInfo.stuEventHandler.abFlashEn) {
				flashLightEnabled = false;
			}
			Message msg = new Message();
			msg.what = 100;
			// Only the parameter copy is mapped from -1 to 0; the channelId field is left as it
			// was.
			if (channelId == -1) {
				channelId = 0;
			}
			msg.arg1 = channelId;
			msg.arg2 = alarmInChannel;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The tag is what saveConfig reads, and selection only drives the drawable. The view's tag
	 * must already have been set by setSwitch.
	 */
	private void toggleSwitch(ImageView imageView) {
		boolean isOpen = false;
		if (imageView.getTag().equals("off")) {
			imageView.setTag("on");
			isOpen = true;
		} else {
			imageView.setTag("off");
			isOpen = false;
		}
		imageView.setSelected(isOpen);
	}

	/**
	 * Keeps the tag and the selected state in step, so saveConfig reads back exactly what is
	 * shown.
	 */
	private void setSwitch(ImageView imageView, boolean isOpen) {
		if (isOpen) {
			imageView.setTag("on");
		} else {
			imageView.setTag("off");
			isOpen = false;
		}
		imageView.setSelected(isOpen);
	}

	// Parses "mask HH:mm:ss-HH:mm:ss" into the given time section.
	private void parseTimeSection(String timeString, CFG_TIME_SECTION timeSection) {
		// For example, "1 08:00:00-17:30:00" gives mask 1, a begin of 8:00:00 and an end of
		// 17:30:00. A string not in this form throws while parsing.
		String[] tmp = timeString.split(" ");
		timeSection.dwRecordMask = Integer.parseInt(tmp[0]);
		String[] tmp1 = tmp[1].split("-");
		String[] tmp2 = tmp1[0].split(":");
		String[] tmp3 = tmp1[1].split(":");
		timeSection.nBeginHour = Integer.parseInt(tmp2[0]);
		timeSection.nBeginMin = Integer.parseInt(tmp2[1]);
		timeSection.nBeginSec = Integer.parseInt(tmp2[2]);
		timeSection.nEndHour = Integer.parseInt(tmp3[0]);
		timeSection.nEndMin = Integer.parseInt(tmp3[1]);
		timeSection.nEndSec = Integer.parseInt(tmp3[2]);
	}

	/**
	 * The list must hold at least 42 entries in the order openDetectSettings writes them: entry i
	 * * 6 + j fills row i, slot j, so index 15 is row 2, slot 3.
	 */
	private void applyTimeSections(ArrayList<String> timeList) {
    	CFG_TIME_SECTION[][] timeSections = alarmInfo.stuTimeSection;
    	for (int i = 0; i < 7; i++) {
    		for (int j = 0; j < 6; j++) {
    			parseTimeSection(timeList.get(i * 6 + j), timeSections[i][j]);
    		}
    	}
	}

	/**
	 * Indices with no matching channel name are skipped; names are joined with a trailing space
	 * each, so an empty selection shows an empty text.
	 */
	private void showRecordChannels(int[] usefulChannels) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < usefulChannels.length; i++) {
			if (usefulChannels[i] < channelNames.length) {
				sb.append(channelNames[usefulChannels[i]] + " ");
			}
		}
		recordChannelText.setText(sb.toString());
	}

	/**
	 * Wires each row: switch rows only flip their tags, delay rows open DelaySettingActivity with
	 * codes 103 to 106, chooser rows use codes 108 to 112, and the detect row uses 102. It reads
	 * channelNames at the end, so loadConfig must have set that array first.
	 */
	private void initViews() {
		((TextView) findViewById(R.id.title_center))
				.setText(R.string.remote_type_alarm_local);

		ImageView imageView = (ImageView) findViewById(R.id.title_left_image);
		imageView.setBackgroundResource(R.drawable.title_btn_back);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitPage();
			}
		});

		imageView = (ImageView) findViewById(R.id.title_right_image);
		imageView.setBackgroundResource(R.drawable.title_save_btn);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveConfig();
			}
		});

		channelText = (TextView) findViewById(R.id.alarm_channel);
		channelLayout = findViewById(R.id.alarm_channel_layout);
		channelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openChannelChooser(108);
			}
		});
		
		startupImage = (ImageView) findViewById(R.id.alarm_startup);
		startupLayout = findViewById(R.id.alarm_startup_layout);
		startupLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(startupImage);
			}
		});

		detailImage = (ImageView) findViewById(R.id.alarm_detail);
		detailLayout = findViewById(R.id.alarm_detail_layout);
		detailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDetailPanel();
			}
		});
		detailParent = findViewById(R.id.alarm_detail_parent);

		alarmInText = (TextView) findViewById(R.id.alarm_in);
		alarmInLayout = findViewById(R.id.alarm_in_layout);
		alarmInLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openChannelChooser(110);
			}
		});

		detectText = (TextView) findViewById(R.id.alarm_detect);
		detectLayout = findViewById(R.id.alarm_detect_layout);
		detectLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetectSettings();
			}
		});

		dejitterText = (TextView) findViewById(R.id.alarm_dejitter);
		dejitterLayout = findViewById(R.id.alarm_dejitter_layout);
		dejitterLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dejitter range is 0 to 600, narrowed to 0 to 100 when dvrType is 20.
				int max = 600;
				if (20 == dvrType) {
					max = 100;
				}
				int delay = alarmInfo.stuEventHandler.nEventLatch;
				openDelaySetting(103, delay, 0, max,
						getString(R.string.remote_dejitter));
			}
		});

		sensorImage = (ImageView) findViewById(R.id.alarm_sensor);
		sensorLayout = findViewById(R.id.alarm_sensor_layout);
		sensorLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(sensorImage);
			}
		});

		flashImage = (ImageView) findViewById(R.id.alarm_flash_light);
		flashLayout = findViewById(R.id.alarm_flashlight_layout);
		flashLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(flashImage);
			}
		});

		flashDelayText = (TextView) findViewById(R.id.alarm_flashlight_delay);
		flashDelayLayout = findViewById(R.id.alarm_flashlight_delay_layout);
		flashDelayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int delay = alarmInfo.stuEventHandler.nFlashLatch;
				// Flash and record delays allow 10 to 300; the alarm-out delay below allows 0 to
				// 300.
				openDelaySetting(104, delay, 10, 300,
						getString(R.string.remote_delay));
			}
		});

		recordImage = (ImageView) findViewById(R.id.alarm_record);
		recordLayout = findViewById(R.id.alarm_record_layout);
		recordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(recordImage);
			}
		});

		recordDelayText = (TextView) findViewById(R.id.alarm_record_delay);
		recordDelayLayout = findViewById(R.id.alarm_record_delay_layout);
		recordDelayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int delay = alarmInfo.stuEventHandler.nRecordLatch;
				openDelaySetting(105, delay, 10, 300,
						getString(R.string.remote_delay));
			}
		});

		recordChannelText = (TextView) findViewById(R.id.alarm_record_channel);
		recordChannelLayout = findViewById(R.id.alarm_record_channel_layout);
		recordChannelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openChannelChooser(109);
			}
		});

		alarmOutImage = (ImageView) findViewById(R.id.alarm_alarmout);
		alarmOutLayout = findViewById(R.id.alarm_alarmout_layout);
		alarmOutLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(alarmOutImage);
			}
		});

		alarmOutDelayText = (TextView) findViewById(R.id.alarm_alarmout_delay);
		alarmOutDelayLayout = findViewById(R.id.alarm_alarmout_delay_layout);
		alarmOutDelayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int delay = alarmInfo.stuEventHandler.nAlarmOutLatch;
				openDelaySetting(106, delay, 0, 300,
						getString(R.string.remote_delay));
			}
		});

		alarmOutChannelText = (TextView) findViewById(R.id.alarm_alarmout_channel);
		alarmOutChannelLayout = findViewById(R.id.alarm_alarmout_channel_layout);
		alarmOutChannelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openChannelChooser(111);
			}
		});

		snapImage = (ImageView) findViewById(R.id.alarm_alarmout_snap);
		snapChannelText = (TextView) findViewById(R.id.snap_channel);
		snapLayout = findViewById(R.id.alarm_alarmout_snap_layout);
		snapLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(snapImage);
			}
		});

		snapChannelLayout = findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
		snapChannelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openChannelChooser(112);
			}
		});

		// With a single channel there is nothing to pick, so the snapshot channel row is hidden.
		if (channelNames.length == 1) {
			snapChannelLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A count of 3 gives labels ending " 01", " 02" and " 03"; a count of 0 gives an empty array.
	 */
	private void buildAlarmInNames(int count) {

		String alarmIn = getString(R.string.remote_alarm_in);
		alarmInNames = new String[count];
		for (int i = 0; i < count; i++) {

			alarmInNames[i] = alarmIn
					+ String.format(Locale.US, " %02d", (i + 1));
		}
	}

	/**
	 * Labels use the given numbers, not their positions: loadConfig passes 1..n, so position k is
	 * labelled k + 1. An empty array leaves alarmOutNames as it was, which is null if it was never
	 * built.
	 */
	private void buildAlarmOutNames(int[] alarmOuts) {
		int count = alarmOuts.length;
		if (count > 0) {
			String alarmOut = getString(R.string.fun_alarm_out);
			alarmOutNames = new String[count];
			for (int i = 0; i < count; i++) {
				alarmOutNames[i] = alarmOut
						+ String.format(Locale.US, " %02d", alarmOuts[i]);
			}
		}
	}

	private void showSnapChannels(int[] usefulChannels) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < usefulChannels.length; i++) {
			if (usefulChannels[i] < channelNames.length) {
				sb.append(channelNames[usefulChannels[i]] + " ");
			}
		}
		snapChannelText.setText(sb.toString());
	}

	/**
	 * The names are built on first use from the indices passed in. When there are still none, the
	 * text is left unchanged.
	 */
	private void showAlarmOutChannels(int[] usefulChannels) {
		if (alarmOutNames == null) {
			buildAlarmOutNames(usefulChannels);
		}
		if (alarmOutNames == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < usefulChannels.length; i++) {
			if (usefulChannels[i] < alarmOutNames.length) {
				sb.append(alarmOutNames[usefulChannels[i]] + " ");
			}
		}
		alarmOutChannelText.setText(sb.toString());
	}

	/**
	 * Only acts in single-input mode; the record delay row takes the last-item background when the
	 * record channel row is hidden.
	 */
	private void updateVisibility() {
		if (!multiChannel) {
			channelLayout.setVisibility(View.GONE);
			recordChannelLayout.setVisibility(View.GONE);
			recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
			alarmOutChannelLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The detail icon's tag tracks whether the panel is open. Hiding relies on hideAnimation's
	 * listener to set the panel to GONE after it slides out.
	 */
	private void toggleDetailPanel() {
		if (detailImage.getTag().equals("off")) {
			detailImage.setTag("on");
			detailImage.setSelected(true);
			detailParent.setVisibility(View.VISIBLE);
			detailParent.startAnimation(showAnimation);
		} else {
			detailImage.setTag("off");
			detailImage.setSelected(false);
			detailParent.startAnimation(hideAnimation);
		}
	}

	/**
	 * The two alarm-input choosers (108, 110) add type 100 and pass only the current index. The
	 * mask choosers pass the set bits of their mask as indices, with the matching name table. The
	 * local channelNames hides the field, and an unknown code sends both extras as null.
	 */
	private void openChannelChooser(int requestCode) {
		Intent intent = new Intent();
		int[] temp = null;
		String[] channelNames = null;
		CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuEventHandler;
		switch (requestCode) {
		case 108:
			intent.putExtra("type", 100);
			temp = new int[] { channelId };
			channelNames = this.alarmInNames;
			break;
		case 110:
			intent.putExtra("type", 100);
			temp = new int[] { alarmInChannel };
			channelNames = this.alarmInNames;
			break;
		case 109:
			temp = CommonUtils2.bitmapToIndices(stuEventHandler.dwRecordMask);
			channelNames = this.channelNames;
			break;
		case 111:
			temp = CommonUtils2.bitmapToIndices(stuEventHandler.dwAlarmOutMask);
			channelNames = this.alarmOutNames;
			break;
		case 112:
			temp = CommonUtils2.bitmapToIndices(stuEventHandler.dwSnapshot);
			channelNames = this.channelNames;
			break;
		default:
			break;
		}
		intent.putExtra("usefulChannel", temp);
		intent.putExtra("channelNames", channelNames);
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, requestCode);
		super.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * Formats all 7 × 6 sections into the same "mask begin-end" strings that parseTimeSection
	 * reads. The edited list comes back under code 102 and is applied by applyTimeSections.
	 */
	private void openDetectSettings() {
		ArrayList<String> timeList = new ArrayList<String>();

		CFG_TIME_SECTION[][] timeSections = alarmInfo.stuTimeSection;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				timeList.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
						timeSections[i][j].dwRecordMask,
						timeSections[i][j].nBeginHour,
						timeSections[i][j].nBeginMin,
						timeSections[i][j].nBeginSec,
						timeSections[i][j].nEndHour,
						timeSections[i][j].nEndMin,
						timeSections[i][j].nEndSec));
			}
		}

		Intent intent = new Intent();
		intent.setClass(this, DetectShowActivity.class);
		intent.putStringArrayListExtra("time", timeList);
		startActivityForResult(intent, 102);
		super.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * Without a device, channelNames is set to an empty array so initViews can still read its
	 * length; no handler message is posted, so the rows stay unfilled.
	 */
	private void loadConfig() {
		if (deviceInfo == null) {
			channelNames = new String[0];
			onSpeedChanged(R.string.common_msg_connect_timeout);
			return;
		}
		if (alarmInCount > 1) {
			multiChannel = true;
		} else {
			multiChannel = false;
		}
		handler.sendEmptyMessage(101);
		// For example, 2 outputs give {1, 2}, which become the labels " 01" and " 02".
		int[] alarmOuts = new int[alarmOutCount];
		for (int i = 0; i < alarmOutCount; i++) {
			alarmOuts[i] = i + 1;
		}
		buildAlarmInNames(alarmInCount);
		buildAlarmOutNames(alarmOuts);

		channelNames = ChannelDao2.getInstance().getNormalChannelNames(deviceId)
				.toArray(new String[0]);
		// Passing true shows the config from the intent without querying the device;
		// alarmInChannel starts at 0.
		getAlarmConfig(channelId, 0, true);
	}

	/**
	 * Switch states are read back from the "on"/"off" view tags. Delays, masks and time sections
	 * were already stored into alarmInfo when their result came back. onAlarmWriteResult dismisses the
	 * progress shown here.
	 */
	private void saveConfig() {
		showProgress(R.string.common_msg_wait, false);
		CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuEventHandler;
		alarmInfo.bEnable = startupImage.getTag().equals("on");
		alarmInfo.nAlarmType = sensorImage.getTag().equals("on") ? 1 : 0;
		stuEventHandler.bFlashEnable = flashImage.getTag().equals("on");
		stuEventHandler.bRecordEnable = recordImage.getTag().equals("on");
		stuEventHandler.bAlarmOutEn = alarmOutImage.getTag().equals("on");
		stuEventHandler.bSnapshotEn = snapImage.getTag().equals("on");
		// The write targets the current channelId, which chooser 108 may have changed since the
		// activity opened.
		AlarmManager.getInstance().startWrite(deviceInfo, channelId, alarmInfo);
	}

	/**
	 * A msgId of 0 means success; the returned object replaces alarmInfo. The flash check and the
	 * -1 mapping match getAlarmConfig, but here the mapping changes the field, and the views are
	 * filled through message 100.
	 */
	@Override
	public void onQueryResult(int msgId, LoginHandle handle, Integer nChannel,
			Integer nAlarmInCount, CFG_ALARMIN_INFO obj) {
		dismissProgress();
		if (msgId == 0) {
			alarmInfo = obj;
			if (!alarmInfo.stuEventHandler.abFlashEn) {
				flashLightEnabled = false;
			}
			Message msg = new Message();
			msg.what = 100;
			if (channelId == -1) {
				channelId = 0;
			}
			msg.arg1 = channelId;
			msg.arg2 = alarmInChannel;
			handler.sendMessage(msg);
		} else {
			onSpeedChanged(R.string.common_msg_get_cfg_failed);
		}

	}

	/**
	 * Dismisses the progress shown by saveConfig and reports success only for msgId 0.
	 */
	@Override
	public void onAlarmWriteResult(int msgId) {
		dismissProgress();
		onSpeedChanged(msgId == 0 ? R.string.common_msg_save_cfg_success
				: R.string.common_msg_save_cfg_failed);
	}

	/**
	 * Only RESULT_OK results are used. value defaults to 0 when there is no data. Delay codes
	 * update both the text and the matching latch in alarmInfo. Code 108 switches channel and
	 * queries the device again. Code 110 only changes the alarm-in index and redraws from the held
	 * config. Mask codes turn the chosen indices back into a bitmap with indicesToBitmap, which is
	 * also given the old mask. Their ab flag is set only when at least one index was chosen, and
	 * it is never cleared here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String second = getString(R.string.remote_second);
			int value = data != null ? data.getIntExtra("delay", 0) : 0;
			CFG_ALARM_MSG_HANDLE stuEventHandler = alarmInfo.stuEventHandler;
			switch (requestCode) {
			case 102:
				if (data != null) {
					ArrayList<String> timesList = data.getStringArrayListExtra("time");
					applyTimeSections(timesList);
				}
				break;
			case 103:
				dejitterText.setText(value + second);
				stuEventHandler.nEventLatch = value;
				break;
			case 104:
				flashDelayText.setText(value + second);
				stuEventHandler.nFlashLatch = value;
				break;
			case 105:
				recordDelayText.setText(value + second);
				stuEventHandler.nRecordLatch = value;
				break;
			case 106:
				alarmOutDelayText.setText(value + second);
				stuEventHandler.nAlarmOutLatch = value;
				break;
			case 107:
				break;
			case 108:
				if (data != null) {
					channelId = data.getIntExtra("channelNum", 0);
					getAlarmConfig(channelId, alarmInChannel, false);
				}
				break;
			case 110:
				if (data != null) {
					int tmp = data.getIntExtra("channelNum", 0);
					alarmInText.setText(alarmInNames[tmp]);
					alarmInChannel = tmp;
					showAlarmConfig(channelId, alarmInChannel);
				}
				break;
			case 109:
				if (data != null) {
					int[] usefulChannels = data.getIntArrayExtra("usefulChannel");
					stuEventHandler.dwRecordMask = CommonUtils2.indicesToBitmap(usefulChannels,
							stuEventHandler.dwRecordMask);
					if (usefulChannels.length > 0) {
						stuEventHandler.abRecordMask = true;
					}
					showRecordChannels(usefulChannels);
				}
				break;
			case 111:
				if (data != null) {
					int[] usefulChannels = data.getIntArrayExtra("usefulChannel");
					stuEventHandler.dwAlarmOutMask = CommonUtils2
							.indicesToBitmap(usefulChannels, stuEventHandler.dwAlarmOutMask);
					if (usefulChannels.length > 0) {
						stuEventHandler.abAlarmOutMask = true;
					}
					showAlarmOutChannels(usefulChannels);
				}
				break;
			case 112:
				if (data != null) {
					int[] usefulChannels = data.getIntArrayExtra("usefulChannel");
					stuEventHandler.dwSnapshot = CommonUtils2.indicesToBitmap(usefulChannels,
							stuEventHandler.dwSnapshot);
					if (usefulChannels.length > 0) {
						stuEventHandler.abSnapshot = true;
					}
					showSnapChannels(usefulChannels);
				}
				break;
			}
		}
	}

	/**
	 * The order matters: initData fills the fields that loadConfig reads, the layout must exist
	 * before initViews, and loadConfig must set channelNames before initViews reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setContentView(R.layout.alarm_motion_config);
		loadConfig();
		initViews();

		IntentFilter filter = new IntentFilter();
		filter.addAction("disconnect");
		disconnectReceiver = new DisconnectReceiver();
		// The receiver unregisters itself after the first disconnect, or in release, whichever
		// comes first.
		registerReceiver(disconnectReceiver, filter);
	}

	private void clearState() {
	}

	/**
	 * Runs from both exitPage and onDestroy; the null check in unregisterDisconnectReceiver keeps
	 * the second run from unregistering twice.
	 */
	private void release() {
		session.close();
		clearState();
		unregisterDisconnectReceiver();
	}

	private void exitPage() {
		release();
		finish();
		super.overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	/**
	 * While paused, the disconnect is only recorded for onResume. Either way the receiver then
	 * unregisters itself, so the dialog appears once.
	 */
	private class DisconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals("disconnect")) {
				return;
			}

			synchronized (lock) {
				if (state == ActivityState.Pause) {
					pendingDisconnect = true;
				} else {
					showMessageDialog(R.string.dev_state_disconnected, true);
				}
			}
			unregisterDisconnectReceiver();
		}
	}

	/**
	 * Clearing the field makes later calls do nothing.
	 */
	private void unregisterDisconnectReceiver() {
		if (null != disconnectReceiver) {
			unregisterReceiver(disconnectReceiver);
			disconnectReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * Back goes through exitPage, so resources are released and the back transition is used
	 * instead of the default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		synchronized (lock) {
			state = ActivityState.Pause;
		}
		super.onPause();
	}
	
	/**
	 * Showing a deferred disconnect under lock keeps it from being lost or shown twice against a
	 * concurrent onReceive. The listener is set again on each resume, so AlarmManager results
	 * reach this activity.
	 */
	@Override
	protected void onResume() {
		synchronized (lock) {
			state = ActivityState.Resume;
			if (pendingDisconnect) {
				pendingDisconnect = false;
				showMessageDialog(R.string.dev_state_disconnected, true);
			}
		}
		AlarmManager.getInstance().setListener(this);
		super.onResume();
	}
	
	/**
	 * Runs on the UI thread and is skipped if the activity is finishing. The dialog cannot be
	 * cancelled, so only confirm closes it, and confirm exits the page when finishOnConfirm is
	 * true. Any exception from building or showing the dialog is printed, not thrown.
	 */
	private void showMessageDialog(final int messageId,
			final boolean finishOnConfirm) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				try {
					new CommonAlertDialog.Builder(AlarmMotionActivity.this).setMessage(messageId)
							.setCancelable3(false)
							.setConfirmButton(R.string.common_confirm, new OnAlertButtonClickListener() {

										@Override
										public void onClick(CommonAlertDialog dialog, int which) {
											if (finishOnConfirm) {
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
}
