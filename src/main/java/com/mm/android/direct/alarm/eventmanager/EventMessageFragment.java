/*
 * Shows the stored alarm messages for one device of type 2 at a time and acts on them. onCreate
 * registers for push notices and builds the item list and adapter for the first device.
 * onCreateView then binds the list and buttons and, when opened from a push, marks the pushed
 * message read and opens its event screen. The host switches or clears devices through
 * handleHostMessage, and refreshMessages reloads messages, items and adapter for currentDevice
 * after each change. A tap opens EventsTabActivity, a long press deletes, and the cancel button
 * runs ClearAlarmTask, whose outcome arrives in onResult.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.direct.commonmodule.c2dm.AlarmMessageHandler;
import com.mm.android.direct.commonmodule.c2dm.PushListener;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.devicetask.ClearAlarmTask;
import com.mm.device.AlarmMessage;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.MessageDao;
import com.mm.device.PartStatus;
import com.mm.device.PushDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class EventMessageFragment extends BaseFragment implements
		View.OnClickListener, ClearAlarmTask.ClearAlarmListener, EventDeleteListener, PushListener {
	private View rootView;
	private ListView messageList;
	private View cancelAlarmButton;
	private DeviceInfo currentDevice;
	/**
	 * Set on long press and read when a delete is confirmed, either in that dialog or through
	 * onDeleteClick.
	 */
	private AlarmMessage selectedMessage;
	private List<DeviceInfo> devices;
	private List<AlarmMessage> messages;
	/**
	 * One item per message, in the same order, pairing it with its part name; it is cleared and
	 * refilled in place, so the adapter keeps the same list object.
	 */
	private List<AlarmEventItem> messageItems = new ArrayList<AlarmEventItem>();
	private AlarmEventAdapter adapter;
	private boolean isPushEvent;

	/**
	 * With no stored messages for the device it only shows a toast. After confirming, every
	 * message with the device's serial is removed and the list is reloaded for currentDevice,
	 * which may be a different device.
	 */
	private void confirmDeleteAllMessages(final DeviceInfo device) {
		int count = MessageDao.getInstance().getMessageCountBySn(
				device.getSn());
		if (count <= 0) {
			showToastResource(R.string.push_no_data);
		} else {
			new CommonAlertDialog.Builder(getActivity())
					.setMessage(R.string.common_msg_del_allpush_confirm)
					.setConfirmButton(R.string.common_confirm,
							new CommonAlertDialog.OnAlertButtonClickListener() {
								@Override
								public void onClick(CommonAlertDialog dialog,
										int which) {
									MessageDao.getInstance().deleteBySn(
											device.getSn());
									refreshMessages();
								}
							})
					.setCancelButton(R.string.common_cancel,
							new CommonAlertDialog.OnAlertButtonClickListener() {
								@Override
								public void onClick(CommonAlertDialog dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		}
	}

	/**
	 * strId is the message id and strSn the device uid taken from the push text. The message is
	 * marked read even if no device matches; only a match changes currentDevice and reloads the
	 * list.
	 */
	private void selectPushDevice(String strId, String strSn) {
		AlarmMessage message = MessageDao.getInstance().getMessageById(
				Integer.valueOf(strId).intValue());
		message.setChecked(true);
		MessageDao.getInstance().updateChecked(message);
		DeviceInfo deviceInfo = DeviceDao2.getInstance().getByUid(strSn);
		if (deviceInfo == null) {
			return;
		}
		currentDevice = deviceInfo;
		refreshMessages();
	}

	/**
	 * index is the clicked row, so it must line up with messages. The message is marked read and
	 * the list redrawn first, so the read state shows even when no screen opens afterwards.
	 */
	private void openMessage(int index) {
		AlarmMessage message = messages.get(index);
		message.setChecked(true);
		MessageDao.getInstance().updateChecked(message);
		adapter.updateData(messageItems, messages, currentDevice.getDeviceName(),
				"");
		adapter.notifyDataSetChanged();
		AlarmPart part = AlarmPartDao.getInstance().findPart(
				message.getDeviceSN(), message.getChannelNum());
		DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(
				part.getChannelId());
		// Returns without navigating when no device owns the part's channel.
		if (deviceInfo == null)
			return;
		Intent intent;
		// Group id 0 sends the part type as ChannelID with DeviceType 0; other devices are treated
		// as push devices and send DeviceType 1 with their device id.
		if (deviceInfo.getGroupId() == 0) {
			PartStatus channelInfo = ChannelDao2.getInstance().getChannelById(
					part.getChannelId());
			if (channelInfo == null)
				return;
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("Message", message);
			bundle.putInt("ChannelID", channelInfo.getPartType());
			bundle.putInt("DeviceType", 0);
			intent.putExtras(bundle);
		} else {
			PushDeviceInfo pushDeviceInfo = (PushDeviceInfo) deviceInfo;
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("Message", message);
			bundle.putInt("DeviceType", 1);
			bundle.putInt("DeviceID", pushDeviceInfo.getDeviceId());
			intent.putExtras(bundle);
		}
		intent.setClass(getActivity(), EventsTabActivity.class);
		startActivity(intent);
	}

	/**
	 * Clears messages stored for a fixed test serial on channel 1, then reloads.
	 */
	private void insertTestMessage() {
		MessageDao.getInstance().deleteBySnAndChannel("TESTDEVICE000935", 1);
		refreshMessages();
	}

	/**
	 * Runs in onCreate before any view exists. With no devices, currentDevice, messages and
	 * adapter stay null, and the list later gets no adapter.
	 */
	private void initMessageList() {
		AlarmMessageHandler.getInstance().addListener(this);

		devices = DeviceDao2.getInstance().getDecryptedDevicesByType(2);
		if (devices.size() > 0) {
			currentDevice = devices.get(0);
			messages = MessageDao.getInstance().getMessagesBySn(
					currentDevice.getSn());
			messageItems.clear();
			for (int i = 0; i < messages.size(); ++i) {
				AlarmMessage message = messages.get(i);
				AlarmPart part = AlarmPartDao.getInstance().findPart(
						message.getDeviceSN(), message.getChannelNum());
				AlarmEventItem item = new AlarmEventItem();
				item.setMessage(message);
				item.setPartName(part.getPartName());
				messageItems.add(item);
			}
			// The adapter exists only when a device exists, which onPushReceived checks.
			adapter = new AlarmEventAdapter(getActivity(), messageItems,
					messages, currentDevice.getDeviceName(),"");
		}
	}

	/**
	 * Needs rootView inflated and initMessageList done. Cancel is enabled at full opacity only
	 * when messages exist, otherwise it is disabled and dimmed to 0.3.
	 */
	private void initViews() {
		cancelAlarmButton = rootView.findViewById(R.id.alarm_cancel_alarm);
		cancelAlarmButton.setOnClickListener(this);
		if (messages != null && messages.size() > 0) {
			cancelAlarmButton.setEnabled(true);
			cancelAlarmButton.setAlpha(1.0f);
		} else {
			cancelAlarmButton.setEnabled(false);
			cancelAlarmButton.setAlpha(0.3f);
		}

		rootView.findViewById(R.id.alarm_subscribe).setOnClickListener(this);
		messageList = (ListView) rootView.findViewById(R.id.messages_list);

		messageList.setAdapter(adapter);
		messageList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						openMessage(position);
					}

				});
		messageList
				.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						selectedMessage = messages.get(position);
						new CommonAlertDialog.Builder(getActivity())
								.setMessage(R.string.common_msg_del_confirm)
								.setConfirmButton(
										R.string.common_confirm,
										new CommonAlertDialog.OnAlertButtonClickListener() {

											@Override
											public void onClick(
													CommonAlertDialog dialog,
													int which) {
												MessageDao.getInstance()
														.deleteById(
																selectedMessage
																		.getId());
												refreshMessages();
											}
										})
								.setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {

									@Override
									public void onClick(CommonAlertDialog dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
						// Returning true consumes the long press so the item click does not also
						// fire.
						return true;
					}
				});
	}

	/**
	 * Requires currentDevice and adapter, so at least one device. Items are rebuilt before
	 * updateData so the adapter receives matching lists.
	 */
	private void refreshMessages() {
		messages = MessageDao.getInstance().getMessagesBySn(
				currentDevice.getSn());
		messageItems.clear();
		for (int i = 0; i < messages.size(); ++i) {
			AlarmMessage message = messages.get(i);
			AlarmPart part = AlarmPartDao.getInstance().findPart(
					message.getDeviceSN(), message.getChannelNum());
			AlarmEventItem item = new AlarmEventItem();
			item.setMessage(message);
			item.setPartName(part.getPartName());
			messageItems.add(item);
		}
		if (messages != null && messages.size() > 0) {
			cancelAlarmButton.setEnabled(true);
			cancelAlarmButton.setAlpha(1.0f);
		} else {
			cancelAlarmButton.setEnabled(false);
			cancelAlarmButton.setAlpha(0.3f);
		}
		adapter.updateData(messageItems, messages, currentDevice.getDeviceName(),
				"");
		adapter.notifyDataSetChanged();
	}

	/**
	 * The push text is split on "::": field 0 is the device name, 1 the uid, 2 the channel number,
	 * 4 the alarm time and 5 the message id. For "Cam::U1::3::x::t::42", message 42 is marked
	 * read, device U1 selected and the part on channel 3 looked up.
	 */
	private void handlePushArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			isPushEvent = bundle.getBoolean("isPushEvent", false);
			if (isPushEvent) {
				// The flag is cleared in the arguments bundle so a recreated view does not open
				// the same event again.
				bundle.putBoolean("isPushEvent", false);
				String msg = bundle.getString("msg");
				String msgs[] = msg.split("::");
				selectPushDevice(msgs[5], msgs[1]);

				DeviceInfo device = DeviceDao2.getInstance().getByUid(
						msgs[1]);
				if (device == null) {
					showToastResource(R.string.alarmbox_message_open_failed);
					return;
				}
				AlarmPart part = AlarmPartDao.getInstance().findPart(
						device.getSn(), Integer.valueOf(msgs[2]).intValue());
				DeviceInfo deviceInfo = DeviceDao2.getInstance()
						.getDeviceByChannelId(part.getChannelId());
				if (deviceInfo == null)
					return;
				Intent intent;
				// Same choice as in openMessage, but here the message is built from the push text
				// with only name and time, and the push-device branch sends no message.
				if (deviceInfo.getGroupId() == 0) {
					PartStatus channelInfo = ChannelDao2.getInstance()
							.getChannelById(part.getChannelId());
					if (channelInfo == null)
						return;
					intent = new Intent();
					Bundle bundle1 = new Bundle();
					AlarmMessage message = new AlarmMessage();
					message.setDeviceName(msgs[0]);
					message.setAlarmTime(msgs[4]);
					bundle1.putSerializable("Message", message);
					bundle1.putInt("ChannelID", channelInfo.getPartType());
					intent.putExtras(bundle1);
					intent.setClass(getActivity(), EventsTabActivity.class);
					startActivity(intent);
				} else {
					PushDeviceInfo pushDeviceInfo = (PushDeviceInfo) deviceInfo;
					intent = new Intent();
					Bundle bundle2 = new Bundle();
					bundle2.putInt("DeviceType", 1);
					bundle2.putInt("DeviceID", pushDeviceInfo.getDeviceId());
					intent.putExtras(bundle2);
					intent.setClass(getActivity(), EventsTabActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onDeleteClick() {
		MessageDao.getInstance().deleteById(selectedMessage.getId());
		refreshMessages();
	}

	@Override
	public void onOutsideClick() {
	}

	@Override
	public void onResult(int result) {
		dismissProgress();
		showToastResource(result == 0 ? R.string.alarmbox_message_cancel_alarm_success
				: R.string.alarmbox_message_cancel_alarm_failed);
	}

	@Override
	public void handleHostMessage(Message msg) {
		switch (msg.what) {
		// 102 clears test data, 101 asks to delete all messages of the device whose id is in obj,
		// 100 switches currentDevice to that device and reloads; other codes are ignored.
		case 102:
			int c = MessageDao.getInstance().getMessageCount();
			System.out.println(c);
			insertTestMessage();
			break;

		case 101:
			int deviceId = (Integer) msg.obj;
			DeviceInfo device = DeviceDao2.getInstance()
					.getDeviceById(deviceId);
			if (device == null) {
				return;
			}
			System.out.println("deletedevice" + device.getDeviceName());
			confirmDeleteAllMessages(device);
			break;

		case 100:
			int deviceId1 = (Integer) msg.obj;
			DeviceInfo device1 = DeviceDao2.getInstance().getDeviceById(deviceId1);
			if (device1 == null) {
				return;
			}
			currentDevice = device1;
			System.out.println("currentdevice" + currentDevice.getDeviceName());
			refreshMessages();
			break;
		default:
			break;
		}
	}

	/**
	 * The refresh is posted to the UI thread. It is skipped once the screen has left its activity,
	 * while the activity is finishing, or when no adapter exists because no device was found.
	 */
	@Override
	public void onPushReceived() {
		if (getActivity() != null && !getActivity().isFinishing() && adapter != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					refreshMessages();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_cancel_alarm:
			showProgress(R.string.common_msg_wait, false);
			// The task's result dismisses this progress through onResult.
			if (currentDevice != null)
				new ClearAlarmTask(currentDevice, this).execute(new String[0]);
			break;

		case R.id.alarm_subscribe:
			Intent intent = new Intent();
			intent.setClass(getActivity(), AlarmDevicePushActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMessageList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews looks up views in rootView, so it must be set first; push arguments are
		// handled last because they reload the list.
		rootView = inflater.inflate(R.layout.alarm_eventmessge, null);
		initViews();
		handlePushArguments();
		return rootView;
	}
}
