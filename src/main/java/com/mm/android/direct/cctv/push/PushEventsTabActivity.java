/*
 * Hosts the screen opened from a push alarm, switching one content area among playback, picture
 * and live-preview fragments. The alarm arrives as a "::"-separated string in the "msg" extra.
 * normalizeMsg corrects it before initViews and handleIntent read it, so the order in onCreate
 * matters. handleIntent picks the first tab from the "pushType" extra, and each tab method
 * replaces the fragment in R.id.fragment_content unless a fragment has set switching through
 * setSwitching. buildArguments turns the message into the playback and picture arguments: channel,
 * device name and a time window around the event. Fragments register through setCurrentFragment,
 * which onKeyDown and onConfigurationChanged read to decide back handling and top-bar visibility.
 */
package com.mm.android.direct.cctv.push;

import android.content.Context;
import android.content.Intent;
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
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.cloud.playback.PlaybackCloudFragment;
import com.mm.android.direct.cloud.storage.BaseRecordQueryFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.ScreenMetrics;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.DateUtils;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PushEventsTabActivity extends FragmentActivity {
	private View videoTab;// 视频详情
	private View photoTab;// 图片详情
	private View liveTab;// 实时预览
	private Button backButton;// 返回按钮
	private RelativeLayout topBar;// 顶部菜单栏
	private String pushMsg;// 推送消息内容
	private int[] linkChannelNums;// 关联通道(实时预览和视频详情选择进入)
	/**
	 * Changed only through setCurrentFragment, including the cloud case in onKeyDown; while null,
	 * the back key finishes the activity with result 100.
	 */
	private Fragment currentFragment;
	/**
	 * While true, all three show*Tab methods return at once, so neither tab clicks nor the back
	 * key can replace the fragment.
	 */
	private boolean switching;
	/**
	 * Stays 0 unless handleIntent reads the extra, which it does only for a non-null message;
	 * showLiveTab forwards 3 unchanged and sends any other value as 2.
	 */
	private int pushType;// 推送事件类型，0为视频详情，1为图片详情，其余为实时预览

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.events_watch);
		Intent intent = getIntent();
		this.linkChannelNums = intent.getIntArrayExtra("linkChannelNums");
		this.pushMsg = intent.getStringExtra("msg");
		normalizeMsg();// 校正pushmsg数据防止报警镜头大于通道数量crash现象
		// Must run before handleIntent, since the tab methods and the landscape check use the
		// views and topBar found here.
		initViews();
		handleIntent();
	}

	/**
	 * Reads message fields 0 to 4 as device name, device code, channel number, event type and a
	 * "yyyy-MM-dd HH:mm:ss" time. A message with fewer than five fields, or a non-numeric code or
	 * channel, throws before any argument is built.
	 */
	public static Bundle buildArguments(Context context, String msg, int[] linkChannelNums) {
		Bundle bundle = new Bundle();
		String[] split = msg.split("::");
		String deviceName = split[0];
		String deviceCode = split[1];
		String channelNum = split[2];

		String time = split[4];
		int deviceId = Integer.parseInt(deviceCode);
		List channes = new ArrayList();
		// Codes of 1000000 or more point at a DeviceDao entry whose id is the code minus 1000000
		// (1000005 gives id 5); its channels are loaded by the device's SN and converted, so both
		// branches fill the same list.
		if (deviceId >= 1000000) {
			DeviceEntity dev = DeviceDao.getInstance(context, AppSession.getInstance().getUsername(3)).getDeviceById(deviceId - 1000000);
			List<ChannelEntity> channeLists = ChannelDao.getInstance(context, AppSession.getInstance().getUsername(3)).getChannelListBySN(dev.getSN());
			for (ChannelEntity channel : channeLists) {
				channes.add(channel.toChannel());
			}
		} else {
			channes = ChannelDao2.getInstance().getNormalChannels(deviceId);
		}
		// 报警事件中只有报警本地的进入详情需要做超限处理
		if (split[3].equals("AlarmLocal")) {
			// Example: with 4 channels and channel "6", 3 < 6, so the channel becomes "3", the
			// last valid index.
			if (channes.size() - 1 < Integer.valueOf(channelNum)) {
				channelNum = channes.size() - 1 + "";
			}
		}

		// The first linked channel overrides the message channel, including any value clamped just
		// above.
		if (linkChannelNums != null && linkChannelNums.length > 0) {
			channelNum = linkChannelNums[0] + "";
		}
		// The channel number is used directly as a list index. The bundle's channelId and
		// channelName come from the entry's getPartType and getSn, and stay -1 and null when the
		// entry is null.
		PartStatus chann = (PartStatus) channes.get(Integer.parseInt(channelNum));
		int channelId = -1;
		String channelName = null;
		if (chann != null) {
			channelId = chann.getPartType();
			channelName = chann.getSn();
		}
		bundle.putInt("channelId", channelId);
		try {
			bundle.putInt("channelNum", Integer.parseInt(channelNum));
		} catch (Exception e) {
			e.printStackTrace();
		}
		bundle.putString("channelName", channelName);
		bundle.putString("deviceName", deviceName);
		bundle.putBoolean("isPushEvent", true);

		// Locale.US keeps the digits and separators parsed the same whatever the device language
		// is.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = null;
		try {
			// If the time fails to parse, date stays null and none of the date, time or
			// playbackType keys are put.
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Delay in seconds from getPushDelay, added after the event to give the end of the window.
		int offsetS = getPushDelay(context);
		if(date != null) {
			// 开始时间提前10秒作为缓冲
			Date da = DateUtils.add(date, 13, -10);
			// The field 13 is Calendar.SECOND. Example: an event at 12:00:00 with pushTime 1 (30
			// s) gives a start of 11:59:50 and an end of 12:00:30 before withinDay.
			Date da1 = DateUtils.add(date, 13, offsetS);
			Calendar startCalendar = DateUtils.withinDay(da, date, false);
			Calendar endCalendar = DateUtils.withinDay(da1, date, true);
			// Year, month and day come from the start time; the window is kept within the
			// event's day, so start and end share that date.
			bundle.putInt("year", startCalendar.get(1));
			// Calendar field 2 (MONTH) counts from 0, hence the +1; field 1 is YEAR and field 5 is
			// DAY_OF_MONTH.
			bundle.putInt("month", startCalendar.get(2) + 1);
			bundle.putInt("day", startCalendar.get(5));

			// Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND of each calendar.
			bundle.putInt("startHour", startCalendar.get(11));
			bundle.putInt("startMinute", startCalendar.get(12));
			bundle.putInt("startSecond", startCalendar.get(13));
			bundle.putInt("endHour", endCalendar.get(11));
			bundle.putInt("endMinute", endCalendar.get(12));
			bundle.putInt("endSecond", endCalendar.get(13));
			bundle.putInt("playbackType", -1);
		}
		return bundle;
	}

	/**
	 * 校正push数据
	 */
	private void normalizeMsg() {
		if(pushMsg == null)
			return;
		String[] split = pushMsg.split("::");
		String pushType = split[3];
		if (pushType.equals("AlarmBoxAlarm")) {
			int deviceId = Integer.parseInt(split[1]);
			int channelNum = Integer.parseInt(split[2]);
			DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);
			// Example: for a device with getPlayNum() of 8 and channel 9, the field becomes "7"
			// and the message is rejoined, so every later split sees the corrected channel.
			if (channelNum >= deviceInfo.getPlayNum()) {
				split[2] = (deviceInfo.getPlayNum() - 1) + "";
				pushMsg = StringUtils.join(split, "::");
			}
		}

	}

	private void handleIntent() {
		// Checked only once at start-up; onConfigurationChanged handles later rotations.
		if (isLandscape()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			topBar.setVisibility(View.GONE);
		}
		Intent intent = getIntent();
		LogHelper.i("info", "pushMsg-" + pushMsg, null);
		if (pushMsg != null) {
			// Defaults to 2. Only 0 and 1 pick playback or picture; any other value, or a null
			// message, falls through to the live tab.
			pushType = intent.getIntExtra("pushType", 2);
			switch (pushType) {
			case 0:
				showPlaybackTab();
				return;
			case 1:
				showPictureTab();
				return;
			}
		}
		showLiveTab();

	}

	private void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.push_top);
		backButton = (Button) findViewById(R.id.title_back);
		backButton.setBackgroundResource(R.drawable.title_btn_back);
		videoTab = findViewById(R.id.tag_video);
		photoTab = findViewById(R.id.tag_photo);
		liveTab = findViewById(R.id.tag_live);
		// All four views share one listener, which tells them apart by identity.
		backButton.setOnClickListener(tabClickListener);
		videoTab.setOnClickListener(tabClickListener);
		photoTab.setOnClickListener(tabClickListener);
		liveTab.setOnClickListener(tabClickListener);
		if (pushMsg == null) {
			return;
		}
		String[] split = pushMsg.split("::");
		int parseInt = Integer.parseInt(split[1]);
		// Codes above 1000000 hide the picture tab; exactly 1000000 keeps it visible.
		if (parseInt > 1000000) {
			photoTab.setVisibility(View.GONE);
		} else {
			photoTab.setVisibility(View.VISIBLE);
		}
	}

	/********************** Fragment show **********************/
	private void showPictureTab() {
		if (switching) {
			return;
		}
		// Only the shown tab is marked selected, so the tab bar mirrors the content.
		videoTab.setSelected(false);
		photoTab.setSelected(true);
		liveTab.setSelected(false);
		// A new fragment is built on each call, and replace drops the old one without adding a
		// back-stack entry.
		Fragment pictureFragment = new PlaybackPictureFragment();
		pictureFragment.setArguments(buildArguments(this, pushMsg, linkChannelNums));
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_content, pictureFragment);
		fragmentTransaction.commit();
	}

	private void showLiveTab() {
		if (switching) {
			return;
		}
		videoTab.setSelected(false);
		photoTab.setSelected(false);
		liveTab.setSelected(true);
		Fragment livePreviewFragment = new LivePreviewFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPushEvent", true);
		// Unlike the other tabs, live preview gets the raw message rather than the output of
		// buildArguments.
		bundle.putString("msg", pushMsg);
		if (this.pushType == 3) {
			bundle.putInt("pushType", pushType);
		} else {
			bundle.putInt("pushType", 2);
		}
		// Linked channels are forwarded only when there is at least one.
		if ((this.linkChannelNums != null) && (this.linkChannelNums.length > 0)) {
			bundle.putIntArray("linkChannelNums", this.linkChannelNums);
		}
		livePreviewFragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_content, livePreviewFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Any argument, whatever its value, clears the built arguments and leaves only flag=true and
	 * channelId=-1. buildArguments still runs first, so pushMsg must parse even then.
	 */
	public void showPlaybackTab(int... type) {
		if (switching) {
			return;
		}
		videoTab.setSelected(true);
		photoTab.setSelected(false);
		liveTab.setSelected(false);
		Fragment playbackFragment = new PlaybackFragment();
		Bundle buildArguments = buildArguments(this, pushMsg, linkChannelNums);
		if (type.length != 0) {
			buildArguments.clear();
			buildArguments.putBoolean("flag", true);
			buildArguments.putInt("channelId", -1);
		}
		playbackFragment.setArguments(buildArguments);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_content, playbackFragment);
		fragmentTransaction.commit();
	}

	/********************** Button click call **********************/
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that come too quickly after the last one are ignored.
			if(CommonUtils3.isFastTap()){
				return;
			}
			if (backButton == v) {
				// 0x64 is 100, the same result onKeyDown sets when no fragment is registered.
				setResult(0x64);
				finish();
				PushEventsTabActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
				return;
			}
			if (videoTab == v) {
				showPlaybackTab();
				return;
			}
			if (photoTab == v) {
				showPictureTab();
				return;
			}
			if (liveTab == v) {
				showLiveTab();
				return;
			}
		}
	};


	/**
	 * 推送录像延时时间(秒) -1:10 0:15 1:30 2:60 3:120 4:300 其他:10
	 **/
	private static int getPushDelay(Context context) {
		// A missing key reads as -1, which gives 10 seconds, the same as any unlisted value.
		int tag = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE).getInt("pushTime", -1);
		int time = 10;
		switch (tag) {
		case -1:
			time = 10;
			break;
		case 0:
			time = 15;
			break;
		case 1:
			time = 30;
			break;
		case 2:
			time = 60;
			break;
		case 3:
			time = 120;
			break;
		case 4:
			time = 300;
			break;

		default:
			break;
		}

		return time;
	}

	private boolean isLandscape() {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// Besides answering the question, this stores the screen density in the static
		// ScreenMetrics.density.
		ScreenMetrics.density = metrics.density;
		// Compares pixel sizes rather than reading the configuration's orientation.
		return screenWidth > screenHeight;
	}

	public void setCurrentFragment(Fragment fragment) {
		this.currentFragment = fragment;
	}

	public void setTopBarVisible(boolean visible) {
		if (visible) {
			topBar.setVisibility(View.VISIBLE);
		} else {
			topBar.setVisibility(View.GONE);
		}

	}

	public void setSwitching(boolean switching) {
		this.switching = switching;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			topBar.setVisibility(View.GONE);
		} else {
			// In portrait, PlaybackCloudFragment keeps the top bar hidden.
			if (currentFragment instanceof PlaybackCloudFragment) {
				return;
			}
			topBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogHelper.d("fragement", "pushTabActivity onKeyDown", null);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentFragment == null) {
				setResult(100);
				finish();
				return true;
			} else if (currentFragment instanceof BaseRecordQueryFragment) {
				showPlaybackTab();
				return true;
			} else if (currentFragment instanceof PlaybackCloudFragment) {
				// From cloud playback, the query fragment tagged "tag_CloudRecordQueryFragment"
				// becomes current before the back stack pops to it.
				setCurrentFragment(getSupportFragmentManager().findFragmentByTag("tag_CloudRecordQueryFragment"));
				getSupportFragmentManager().popBackStack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// After recreation from saved state, the screen is not rebuilt; the main activity is
		// started with "start" set and this one finishes.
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
}
