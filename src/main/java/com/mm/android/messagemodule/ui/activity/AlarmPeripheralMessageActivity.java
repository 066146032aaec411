/*
 * Shows one alarm push message from a peripheral device and the alarm records linked to it.
 * onCreate reads the message and device type from the intent and fills the header, then
 * loadDeviceInfo looks up the device whose serial is the message title. The lookup result goes
 * through deviceInfoCallback, which stores deviceInfo, shows or hides the ignore button and posts
 * refreshWhat to the handler. The handler then runs loadMessageList, and the records it returns
 * reach messageListCallback, which builds the adapter. Tapping a row sends every record to the
 * player, and live preview plays the record's channel by UUID. onNewIntent repeats this sequence
 * for a new message.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mm.android.session.AppSession;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.handler.MessageHandlerBase;
import com.mm.android.messagemodule.support.AlarmMessageUtil;
import com.mm.android.messagemodule.ui.adapter.AlarmRecordAdapter;
import com.mm.android.mobilecommon.error.ErrorCodeMapper;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.DeviceSummary;
import com.mm.android.mobilecommon.entity.message.AlarmRecord;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.ScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmPeripheralMessageActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AlarmRecordAdapter.ItemClickListener, CommonTitle.OnTitleClickListener {

	/**
	 * Comes from the "MESSAGE_INFO" extra. Its title is used as the device serial, and its title,
	 * content and channel index are the query arguments. When it is null the header stays empty
	 * and no device or record load starts.
	 */
	private PushMessage messageInfo;

	/**
	 * Set only by deviceInfoCallback and null until a lookup result arrives, so ignoring does
	 * nothing before then.
	 */
	private DeviceSummary deviceInfo;

	private ScrollListView listView;

	private AlarmRecordAdapter adapter;

	private TextView ignoreTextView;

	/**
	 * Used only to pick the header icon.
	 */
	private String deviceType;

	private MessageHandlerBase deviceInfoCallback;

	private MessageHandlerBase messageListCallback;

	private MessageHandlerBase ignoreCallback;

	/**
	 * Message code that the handler maps to loadMessageList.
	 */
	private final int refreshWhat = 1;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * loadMessageList runs in a later message rather than inside the device callback.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case refreshWhat:
					loadMessageList();
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		// The adapter is null until the first record list arrives.
		if (adapter != null ) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_module_activity_msg_alarm_peripheral);
		// initData must run first because the title and header read messageInfo. initViews must
		// run before loadDeviceInfo because the callbacks use ignoreTextView and listView.
		initData();
		initViews();
		loadDeviceInfo();
	}

	/**
	 * Returns null when the device manager throws ErrorInfo.
	 */
	private DeviceSummary getDeviceInfo(String deviceSn) {
		try {
			return (DeviceSummary) AppSession.getDeviceManager().getDeviceInfoBySnCode(deviceSn);
		} catch (ErrorInfo e) {
			return null;
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rebuilds every adapter record as a PushMessage in adapter order, so the click position
		// also indexes this list. The subtitle is the channel name from the channel manager when
		// both device and channel resolve, and the record's own channel name otherwise. Each
		// lookup that fails can show its own toast.
		ArrayList<PushMessage> messageList = new ArrayList<>();
		for (AlarmRecord record : adapter.getItems()) {
			PushMessage message = new PushMessage();
			message.setTitle(record.getDeviceSn());
			message.setContent(record.getChannelIndex());
			message.setSendTime(record.getTimestamp());
			message.setSubtitle(record.getSubtitle());
			DeviceSummary summary = getDeviceInfo(record.getDeviceSn());
			ChannelInfo info = getChannelInfo(record.getDeviceSn(),record.getChannelIndex());
			String title = "";
			if (summary != null && info != null) {
				title = info.getName();
			}
			if (TextUtils.isEmpty(title)) {
				title = record.getChannelName();
			}
			message.setSubtitle(title);
			message.setIcon(record.getIcon());
			message.setTitle(record.getTitle());
			messageList.add(message);
		}
		// The player gets the whole list plus the tapped entry.
		startPlayback(messageList, messageList.get(position));
	}

	/**
	 * Reads the message and device type from the intent and prepares the callbacks
	 */
	private void initData() {
		// onNewIntent calls it again to pick up new extras.
		messageInfo = (PushMessage) getIntent().getSerializableExtra("MESSAGE_INFO");
		deviceType = getIntent().getStringExtra("deviceType");
		getMessageListCallback();
		getIgnoreCallback();
		getDeviceInfoCallback();
	}

	/**
	 * Call by On Create Method
	 */
	private void initViews() {
		initTitle();
		initMessageViews();
		initListView();
	}

	private void initTitle() {
		CommonTitle titleBar = (CommonTitle)findViewById(R.id.title);
		titleBar.initView(R.drawable.mobile_common_title_back, 0,
				R.string.message_linkage_titleforheader);
		titleBar.setOnTitleClickListener(this);
		if (messageInfo != null) {
			titleBar.setTitleTextCenter(messageInfo.getSubtitle());
		}
	}

	private void initMessageViews() {
		TextView titleTextView = (TextView) findViewById(R.id.message_title_tv);
		TextView timeTextView = (TextView) findViewById(R.id.message_time_tv);
		ImageView iconImageView = (ImageView) findViewById(R.id.icon_view);
		ignoreTextView = (TextView) findViewById(R.id.ignore_tv);
		// ignoreTextView is stored before this return so deviceInfoCallback can use it even
		// without a message. The click listener is attached only when a message exists.
		if (messageInfo == null) {
			return;
		}
		titleTextView.setText(AlarmMessageUtil.getMessageText(this,messageInfo));
		// Two-digit year, then month and day, then 24-hour time with seconds.
		timeTextView.setText(DateFormatter.format(messageInfo.getSendTime(), "yy/MM/dd HH:mm:ss"));
		ignoreTextView.setOnClickListener(this);
		iconImageView.setBackgroundResource(getDeviceIconRes(deviceType));
	}

	/**
	 * The first matching branch wins. Each branch pairs a model code compared exactly with one
	 * compared ignoring case. A null or unknown type matches nothing and keeps the default cover.
	 */
	private int getDeviceIconRes(String deviceType) {
		int resource = R.drawable.message_module_common_defaultcover_square_small;
		if (DeviceSummary.DeviceModel.WD1.getCode().equals(deviceType)
				|| DeviceSummary.DeviceModel.MAGNETOMER.getCode().equalsIgnoreCase(deviceType)) {
			resource = R.drawable.message_module_home_icon_wd1;
		} else if (DeviceSummary.DeviceModel.WM1.getCode().equals(deviceType)
				|| DeviceSummary.DeviceModel.WM2.getCode().equals(deviceType)
				|| DeviceSummary.DeviceModel.MOBILESENSOR.getCode().equalsIgnoreCase(deviceType)) {
			resource = R.drawable.message_module_home_icon_wm1;
		} else if (DeviceSummary.DeviceModel.WP2.getCode().equals(deviceType)
				|| DeviceSummary.DeviceModel.DEFENCE.getCode().equalsIgnoreCase(deviceType)) {
			resource = R.drawable.message_module_home_icon_wp2;
		} else if (DeviceSummary.DeviceModel.WP3.getCode().equals(deviceType)
				|| DeviceSummary.DeviceModel.CURTAINSENSOR.getCode().equalsIgnoreCase(deviceType)) {
			resource = R.drawable.message_module_home_icon_wp3;
		} else if (DeviceSummary.DeviceModel.WE1.getCode().equals(deviceType)
				|| DeviceSummary.DeviceModel.URGENCYBUTTON.getCode().equalsIgnoreCase(deviceType)) {
			resource = R.drawable.message_module_home_icon__we1;
		} else if (Arrays.asList(DeviceSummary.DeviceModel.LOCK.getCode().split(",")).contains(deviceType)
				|| DeviceSummary.DeviceModel.SMARTLOCK.getCode().equalsIgnoreCase(deviceType)) {
			resource = R.drawable.message_module_home_icon__lock_silvery;
		} else if (DeviceSummary.DeviceModel.WS1.getCode().equals(deviceType)
				|| DeviceSummary.DeviceModel.SMOKEDETECTOR.getCode().equalsIgnoreCase(deviceType)) {
			resource = R.drawable.message_module_home_icon__ws1;
		} else if (DeviceSummary.DeviceModel.WL1.getCode().equals(deviceType)
				|| DeviceSummary.DeviceModel.WATERDETECTOR.getCode().equalsIgnoreCase(deviceType)) {
			resource = R.drawable.message_module_home_icon__wl1;
		}
		return resource;
	}

	private void initListView() {
		// listView must be set before any record result arrives, because messageListCallback uses
		// it without a null check.
		listView = (ScrollListView) findViewById(R.id.linkage_camera_list);
		listView.setOnItemClickListener(this);
		((ScrollView) findViewById(R.id.linkage_scrollview)).smoothScrollTo(0, 0);
	}

	/**
	 * The device-info callback is passed to the dialog manager, so any result reported through it
	 * takes the same path that stores deviceInfo and starts the record load.
	 */
	private void showErrorMessage(String errorDeviceSerial) {
		MessageHandlerBase callback = getDeviceInfoCallback();
		AppSession.getDialogManager().showMessage(errorDeviceSerial,
				true, callback);
	}

	private void loadMessageList() {
		// This progress view is dismissed in messageListCallback.
		showProgressView(R.layout.message_module_common_progressdialog_layout);
		AppSession.getVideoManager().queryRecords(messageInfo.getTitle(), messageInfo.getContent(), messageInfo.getChannelIndex(),
				getMessageListCallback());
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Call by Ignore Click
	 */
	private void ignoreMessage() {
		if (deviceInfo == null) {
			return;
		}
		// Dismissed in ignoreCallback.
		showProgressView(R.layout.message_module_common_progressdialog_layout);
		AppSession.getDialogManager().ignoreAlarm(deviceInfo.getDeviceSerial(),
				false, getIgnoreCallback());
	}

	/**
	 * Call by On Create Method
	 */
	private void loadDeviceInfo() {
		// With no message there is no device lookup, and so no record load either, since only the
		// device callback triggers it.
		if (messageInfo == null) {
			return;
		}
		showProgressView(R.layout.message_module_common_progressdialog_layout);
		String deviceSerial = messageInfo.getTitle();
		DeviceSummary summary = getDeviceInfo(deviceSerial);
		if (summary != null) {
			// The lookup itself is synchronous, but the result is sent as what 1 with the summary
			// as obj, the same shape the callback handles on every path.
			getDeviceInfoCallback().obtainMessage(1, summary).sendToTarget();
		} else {
			showErrorMessage(messageInfo.getTitle());
		}
	}

	/**
	 * The channel index string is parsed to an int before the channel lookup. An ErrorInfo from
	 * the lookup shows a toast, the mapped error when logged in and the cloud-query text
	 * otherwise, and returns null. If isLoggedIn also throws, or the device or channel is not
	 * found, the not-found toast is shown instead.
	 */
	private ChannelInfo getChannelInfo(String deviceSerial, String channelIndex) {
		ChannelInfo channelInfo = null;
		try {
			DeviceSummary deviceInfo = (DeviceSummary) AppSession.getDeviceManager().getDeviceInfoBySnCode(deviceSerial);
			if (deviceInfo != null) {
				int index = Integer.valueOf(channelIndex);
				channelInfo = AppSession.getChannelManager().getChannelInfo(deviceInfo.getDeviceId(), index);
			}
		} catch (ErrorInfo error) {
			error.printStackTrace();
			try {
				if (AppSession.getDialogManager().isLoggedIn()) {
					String message = ErrorCodeMapper.getErrorMessage(error.errorCode, AlarmPeripheralMessageActivity.this);
					showToastText(message);
					return null;
				} else {
					showToastResource(R.string.message_linkage_cloudqueryfailed);
					return null;
				}
			} catch (ErrorInfo e) {
				e.printStackTrace();
			}
		}
		if (channelInfo == null) {
			showToastResource(R.string.message_linkage_devicenotfound);
		}
		return channelInfo;
	}

	/**
	 * Play List Video Record
	 * @param alarmRecords
	 * @param alarmRecord
	 */
	private void startPlayback(ArrayList<PushMessage> alarmRecords, PushMessage alarmRecord) {
		// Routes to the media player in message-playback mode with the tapped message and the full
		// list.
		com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/playModule/activity/MediaPlayActivity").withSerializable("MESSAGE_INFO", alarmRecord)
				.withSerializable("ALARM_MESSAGE_LIST", alarmRecords).withBoolean("IS_MESSAGE_PLAY_BACK", true).withBoolean("is_message_switch_support", true).navigation();
	}

	/**
	 * Play One Video Record
	 * @param uuid
	 */
	private void playOnlineVideo(String uuid) {
		// Live play is keyed only by the channel UUID.
		Bundle bundle = new Bundle();
		bundle.putString("CHANNEL_UUID", uuid);
		bundle.putBoolean("IS_VIDEO_ONLINE", true);
		bundle.putBoolean("is_message_switch_support", true);
		com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/playModule/activity/MediaPlayActivity")
				.with(bundle).navigation();
	}

	/**
	 * Device Info Callback
	 * @return  MessageHandlerBase
	 */
	private MessageHandlerBase getDeviceInfoCallback() {
		// Cached so that loadDeviceInfo and showErrorMessage get the instance created in
		// initData.
		if (deviceInfoCallback != null) {
			return deviceInfoCallback;
		}
		deviceInfoCallback = new MessageHandlerBase() {
			@Override
			public void onMessageResult(Message msg) {
				// Any what other than 1 clears deviceInfo. The ignore button's visibility changes
				// only when a device is known, but the refresh is posted either way, so records
				// load even after a failed lookup.
				if (msg.what == 1) {
					deviceInfo = (DeviceSummary) msg.obj;
				} else {
					deviceInfo = null;
				}
				if (deviceInfo != null && ignoreTextView != null) {
					ignoreTextView.setVisibility(AppSession.getDialogManager().canIgnore(deviceInfo) ?
							View.VISIBLE : View.GONE);
				}
				handler.sendEmptyMessage(refreshWhat);
			}
		};
		return deviceInfoCallback;
	}

	/**
	 * Init Data Callback
	 * @return  MessageHandlerBase
	 */
	private MessageHandlerBase getMessageListCallback() {
		if(messageListCallback != null) {
			return messageListCallback;
		}
		messageListCallback = new MessageHandlerBase(){

			@SuppressWarnings("unchecked")
			@Override
			public void onMessageResult(Message msg) {
				// Results that arrive while the activity is finishing are dropped before any view
				// is touched.
				if(isFinishing()) {
					return;
				}
				dismissProgressDialog();
				if(msg.what == 1){
					// Each successful result replaces the adapter, and the activity is passed as
					// both context and item listener.
					adapter = new AlarmRecordAdapter(R.layout.message_module_listitem_alarm_peripheral_msg
							, (List<AlarmRecord>) msg.obj, AlarmPeripheralMessageActivity.this,AlarmPeripheralMessageActivity.this);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					// On failure arg1 carries the error code that is mapped to text.
					showToastText(ErrorCodeMapper.getErrorMessage(msg.arg1, AlarmPeripheralMessageActivity.this));
				}
			}
		};
		return messageListCallback;
	}

	/**
	 * Ignore Callback Object
	 * @return  MessageHandlerBase
	 */
	private MessageHandlerBase getIgnoreCallback() {
		if (ignoreCallback != null) {
			return ignoreCallback;
		}
		 ignoreCallback = new MessageHandlerBase() {
			@Override
			public void onMessageResult(Message msg) {
				if(isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// Success only dismisses the progress view. Codes 12 and 11 get their mapped error
				// text, and any other failure gets a generic toast.
				if(msg.what == 1){//ignore成功
				}else if( msg.arg1 == 12 || msg.arg1 == 11){
					showToastText(ErrorCodeMapper.getErrorMessage(msg.arg1, AlarmPeripheralMessageActivity.this));
				}else {
					showToastResource(R.string.message_linkage_turinoffalarmaudiofailed);
				}
			}
		};

		return ignoreCallback;
	}

	@Override
	public void onTitleClick(int buttonId) {
		switch (buttonId) {
		case CommonTitle.ID_LEFT:
			closeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLivePreviewClick(int position) {
		AlarmRecord alarmRecord = adapter.getItem(position);
		// getChannelInfo has already shown a toast when this is null, so nothing else is reported.
		ChannelInfo channelInfo = getChannelInfo(alarmRecord.getDeviceSn(), alarmRecord.getChannelIndex());
		if(channelInfo != null) {
			playOnlineVideo(channelInfo.getUuid());
		}
	}

	@Override
	public void onClick(View v) {
		// Only the ignore view registers this listener.
		if (v.getId() == R.id.ignore_tv) {
			ignoreMessage();
		}
	}

	/**
	 *
	 * @param intent
	 * Call by System
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so initData reads the new extras. The list
		// view and the cached callbacks from onCreate are reused.
		setIntent(intent);
		initData();
		initTitle();
		initMessageViews();
		// Starts a new device lookup, which in turn reloads the records for the new message.
		loadDeviceInfo();
	}
}
