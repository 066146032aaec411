/*
 * Lets the user turn alarm push on or off for each device of type 2, shown in a list. onCreate
 * loads the devices from DeviceDao2, then initViews binds them through DeviceAdapter, whose
 * getCount and getView read the shared devices field directly. Tapping a row's icon calls
 * togglePush with the opposite of the icon's selected state. A background thread then logs in to
 * the device and runs subscribePush or cancelPush, which store the new push flag in DeviceDao2 and
 * pass a message id to onSpeedChanged. The icon's selected state changes, on the UI thread, only
 * when the call succeeds.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.cctv.push.PushManager;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmDevicePushActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Created in initViews; it holds no items of its own, so row count and content come from
	 * devices.
	 */
	private ArrayAdapter adapter;

	private List<DeviceInfo> devices;

	private void loadDevices() {
		// Loaded once in onCreate before initViews; list rows index into this list by position.
		devices = DeviceDao2.getInstance().getDecryptedDevicesByType(2);
	}

	/**
	 * Login and push configuration run off the UI thread. The progress shown here is dismissed on
	 * both the failed-login path (handle 0, with the error code turned into a toast) and the
	 * normal path.
	 */
	private void togglePush(final boolean subscribe, final int position,
			final View view) {
		showProgress(R.string.common_msg_connecting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChannelGroup device = (ChannelGroup) devices.get(position);
				LoginHandle loginHandle = DeviceLoginHelper.getInstance()
						.loginDevice(device);
				if (0L == loginHandle.handle) {
					showToast(ErrorMessageUtils.getErrorMessage(
							loginHandle.errorCode,
							AlarmDevicePushActivity.this));
					dismissProgress();
					return;
				}
				// subscribe picks the call: true subscribes, false cancels.
				boolean isSeccess = subscribe ? subscribePush(device,
						loginHandle.handle) : cancelPush(device,
						loginHandle.handle);

				dismissProgress();
				if (isSeccess) {

					// View changes must run on the UI thread; view is the tapped icon, which takes
					// the requested state so the next tap asks for the reverse.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageView imageView = (ImageView) view
									.findViewById(R.id.device_push_icon);
							imageView.setSelected(subscribe);
						}
					});
				}
			}
		}).start();
	}

	private void initViews() {
		ImageView backView = (ImageView) findViewById(R.id.title_left_image);
		backView.setVisibility(View.VISIBLE);
		backView.setBackgroundResource(R.drawable.title_btn_back);
		backView.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.alarmbox_alarm_check);

		adapter = new DeviceAdapter(AlarmDevicePushActivity.this,
				R.layout.door_device_push_item);

		PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.device_listview);
		pullToRefreshListView.setAdapter(adapter);
	}

	/**
	 * Returns true only when setPushConfig succeeds; with a null registration token it returns
	 * false before contacting the device and leaves the stored flag unchanged.
	 */
	public boolean subscribePush(ChannelGroup channelGroup, long loginHandle) {
		int msgid;
		String token = PushManager.getInstance().getRegisterId(this);
		if (token == null) {
			msgid = R.string.push_subscribe_failed;
		} else {

			// The topic is the package name with dots replaced by underscores plus a suffix, so a
			// package a.b.c gives a_b_c_alarmbox; cancelPush builds the same string.
			String topic = getPackageName().replace(".", "_") + "_alarmbox";
			HashMap<String, ArrayList<Integer>> types = AlarmBoxHelper.getAlarmEventIds();

			if (PushManager
					.getInstance()
					.setPushConfig(loginHandle, token, topic,
							500654080L, types,
							channelGroup.getUid(), channelGroup.getName(), 2)) {
				// Saved in DeviceDao2 so the adapter, which reads isPushEnabled, shows it the next
				// time rows are drawn.
				channelGroup.setPushEnabled(true);
				DeviceDao2.getInstance().updateDevice(channelGroup);
				msgid = R.string.push_push_success;
				onSpeedChanged(msgid);
				return true;
			} else {
				channelGroup.setPushEnabled(false);
				DeviceDao2.getInstance().updateDevice(channelGroup);
				msgid = R.string.push_push_failed;
			}
		}

		onSpeedChanged(msgid);
		return false;
	}

	/**
	 * Sends the same config call but with an empty event map, then releases the device session
	 * whether or not the call succeeded. success starts true and is cleared on a missing token or
	 * a failed call.
	 */
	public boolean cancelPush(ChannelGroup channelGroup, long loginHandle) {
		int msgid = 0;
		boolean success = true;
		String token = PushManager.getInstance().getRegisterId(this);
		if (token == null) {
			msgid = R.string.push_subscribe_failed;
			success = false;
		} else {
			String topic = getPackageName().replace(".", "_") + "_alarmbox";
			boolean cancelled = PushManager
					.getInstance()
					.setPushConfig(loginHandle, token, topic, 1000L,
							new HashMap<String, ArrayList<Integer>>(),
							channelGroup.getUid(), channelGroup.getName(), 2);
			LoginManager.instance().release(String.valueOf(channelGroup.getDeviceId()));
			if (cancelled) {
				channelGroup.setPushEnabled(false);
				DeviceDao2.getInstance().updateDevice(channelGroup);
				msgid = R.string.push_cancel_push;
			} else {
				success = false;
				msgid = R.string.push_cancel_push_failed;
			}
		}
		onSpeedChanged(msgid);
		return success;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		default:
			break;
		}
	}

	private class DeviceAdapter extends ArrayAdapter<Object> implements
			View.OnClickListener {

		private LayoutInflater inflater;
		private int layoutId;

		class ViewHolder {
			ImageView icon;
			TextView descText;
			View divider;
		}

		/**
		 * id is also kept as the layout to inflate for each row.
		 */
		public DeviceAdapter(Context context, int id) {
			super(context, id);
			inflater = LayoutInflater.from(context);
			layoutId = id;
		}

		@Override
		public int getCount() {
			if (devices == null) {
				return 0;
			} else {
				return devices.size();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.device_push_icon);
				holder.descText = (TextView) convertView.findViewById(R.id.device_push_desc);
				holder.divider	= convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The divider is hidden under the last row only; with 3 devices, position 2 has none.
			if (position == getCount() -1){
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}

			ChannelGroup device = (ChannelGroup) devices.get(position);
			holder.descText.setText(device.getDeviceName());
			if (device.isPushEnabled()) {
				holder.icon.setSelected(true);
			} else {
				holder.icon.setSelected(false);
			}
			// The position is stored in the icon's tag so onClick knows which device to toggle.
			holder.icon.setOnClickListener(this);
			holder.icon.setTag(position);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			boolean isSelected = v.isSelected();
			togglePush(!isSelected, (int) v.getTag(), v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_device_push);
		loadDevices();
		initViews();
	}
}
