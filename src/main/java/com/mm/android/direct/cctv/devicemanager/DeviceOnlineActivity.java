/*
 * Searches the local network for devices through INetSDK for about ten seconds, lists what was
 * found, and lets the user pick one entry to add by its serial number or by its IP address.
 * startSearch posts this activity as a Runnable on handler. run restarts the SDK search every five
 * ticks, and after ten one-second ticks it sends message 2, whose handler stops the search and
 * rebuilds deviceItems from devicesByKey. The SDK reports each device through invoke, which fills
 * devicesByKey. Choosing add_device and then a type button opens DeviceDetailActivity, and a
 * result of 101 from it is passed back to this activity's caller.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DeviceOnlineActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CB_fSearchDevicesCB, Runnable {
	private ListView listView;
	private DeviceListAdapter adapter;
	private View searchOkLayout, searchErrorLayout, addTypeLayout;
	private TextView addDeviceButton;
	/**
	 * Backing list shared with the adapter; only message 2 rebuilds it, and the adapter is
	 * notified after each rebuild.
	 */
	private List<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
	/**
	 * Devices reported by invoke, keyed by serial number, or by IP when the serial is empty, so a
	 * device reported several times keeps one entry. Nothing here clears it, so a refresh adds to
	 * the results of earlier searches.
	 */
	private HashMap<String, DEVICE_NET_INFO_EX> devicesByKey = new HashMap<String, DEVICE_NET_INFO_EX>();

	/**
	 * Handle returned by StartSearchDevices; 0 means no search is running, which both stopSearch
	 * and run check before stopping one.
	 */
	private long searchHandle = 0;
	/**
	 * One-second run ticks of the current search, from 0 to 10; stopSearch resets it.
	 */
	private int searchTicks = 0;

	private void initViews() {
		listView = (ListView) this.findViewById(R.id.device_listview);
		searchOkLayout = this.findViewById(R.id.search_ok_layout);
		searchErrorLayout = this.findViewById(R.id.search_error_layout);
		addTypeLayout = this.findViewById(R.id.add_device_type_layout);
		addDeviceButton = (TextView) this.findViewById(R.id.add_device);
		addDeviceButton.setOnClickListener(this);

		findViewById(R.id.search_refresh_btn).setOnClickListener(this);
		findViewById(R.id.type_p2p).setOnClickListener(this);
		findViewById(R.id.type_ip).setOnClickListener(this);

		adapter = new DeviceListAdapter(this, deviceItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Stays disabled and half transparent until onItemClick records a selection.
		addDeviceButton.setEnabled(false);
		addDeviceButton.setAlpha(0.5f);
	}

	private void initTitleBar() {
		ImageView backBtn = (ImageView) this.findViewById(R.id.title_left_image);
		backBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
		backBtn.setOnClickListener(this);
		((ImageView) findViewById(R.id.title_right_image)).setVisibility(View.INVISIBLE);
		TextView title = (TextView) this.findViewById(R.id.title_center);
		title.setText(R.string.dev_device_card_title);
	}

	private void closePage() {
		this.setResult(RESULT_CANCELED);
		this.finish();
		this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	/**
	 * The SDK search itself begins on the first run posted to handler, while the progress dialog
	 * covers the screen.
	 */
	private void startSearch() {
		this.showProgress(R.string.device_init_searching, false);
		searchOkLayout.setVisibility(View.GONE);
		searchErrorLayout.setVisibility(View.GONE);
		handler.post(this);
	}

	/**
	 * Resetting searchTicks lets the next startSearch run a full cycle, and removing the callbacks
	 * keeps a pending run from starting a new SDK search after this one is stopped.
	 */
	private void stopSearch() {
		this.dismissProgress();
		searchTicks = 0;
		handler.removeCallbacks(this);
		if (searchHandle != 0) {
			INetSDK.StopSearchDevices(searchHandle);
			searchHandle = 0;
		}
	}

	@Override
	public void invoke(DEVICE_NET_INFO_EX info) {
		// The SDK's byte fields are turned into strings before they are used as keys.
		String serialNo = ByteUtils.bytesToString(info.szSerialNo);
		String ip = ByteUtils.bytesToString(info.szIP);
		LogHelper.i("info", serialNo + "," + ip, null);
		if (StringUtils.isNotEmpty(serialNo)) {
			if (!devicesByKey.containsKey(serialNo)
					|| (StringUtils.isNotEmpty(ip) && ip.split("\\.").length == 4)) {
				devicesByKey.put(serialNo, info);
			}
		} else {
			// Without a serial, only a dotted four-part IP can identify the device; other reports
			// are dropped.
			if (StringUtils.isNotEmpty(ip) && ip.split("\\.").length == 4) {
				devicesByKey.put(ip, info);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 101 from DeviceDetailActivity is forwarded with its data, and this page
		// closes.
		if (resultCode == 101) {
			this.setResult(101, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
	    int id = v.getId();
		switch (id) {
		case R.id.title_left_image:
			// While the type panel is open, back returns to the result list instead of leaving the
			// page.
			if (addTypeLayout.getVisibility() == View.VISIBLE) {
				searchErrorLayout.setVisibility(View.GONE);
				searchOkLayout.setVisibility(View.VISIBLE);
				addTypeLayout.setVisibility(View.GONE);
			} else {
				closePage();
			}
			break;
		case R.id.add_device:
			// 如果未选择
			if (adapter.getSelectedPosition() == -1) {
				break;
			}
			// The type panel opens only with a selection, and the type_p2p and type_ip cases rely
			// on this when they read the selected position.
			searchErrorLayout.setVisibility(View.GONE);
			searchOkLayout.setVisibility(View.GONE);
			addTypeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.type_p2p: {
			DeviceItem item = deviceItems.get(adapter.getSelectedPosition());
			// 判断P2P设备号是否为空
			if (StringUtils.isEmpty(item.getId())) {
				// An item found only by IP has an empty id; online_search_ip goes to
				// onSpeedChanged and nothing is opened.
				onSpeedChanged(R.string.online_search_ip);
				break;
			}

			Intent intent = new Intent();
			// 获取P2P的设备号
			intent.putExtra("deviceType", 0);
			intent.putExtra("flag", true);
			intent.putExtra("deviceName", item.getId());

			openDeviceDetail(intent);
			break;
		}
		case R.id.type_ip: {
			DeviceItem item = deviceItems.get(adapter.getSelectedPosition());
			// 判断IP是否为空
			if (StringUtils.isEmpty(item.getAddress())) {
				// An item without a four-part IP has no address; online_search_p2p goes to
				// onSpeedChanged and nothing is opened.
				onSpeedChanged(R.string.online_search_p2p);
				break;
			}

			Intent intent = new Intent();
			// 获取IP地址
			intent.putExtra("deviceType", 3);
			intent.putExtra("flag", true);
			intent.putExtra("deviceName", item.getAddress());

			openDeviceDetail(intent);
			break;
		}
		case R.id.search_refresh_btn:
			startSearch();
			break;
		}
	}

	private void openDeviceDetail(Intent intent) {
		intent.putExtra("type", "add");
		intent.setClass(this, DeviceDetailActivity.class);
		// Request code 0; onActivityResult looks only at the result code.
		this.startActivityForResult(intent, 0);
		this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && addTypeLayout.getVisibility() == View.VISIBLE) {
			searchErrorLayout.setVisibility(View.GONE);
			searchOkLayout.setVisibility(View.VISIBLE);
			addTypeLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.device_online_layout);
		initTitleBar();
		initViews();
		// The search starts after initViews because startSearch uses the layouts found there.
		startSearch();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending message 2 so the handler does not rebuild the list of a destroyed
		// activity; stopSearch then stops the SDK search and the posted run.
		handler.removeMessages(2);
		stopSearch();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 切换选择状态
		adapter.toggleSelection(position);

		// 切换快速添加设备按钮状态
		if (adapter.getSelectedPosition() == -1) {
			addDeviceButton.setEnabled(false);
			addDeviceButton.setAlpha(0.5f);
		} else {
			addDeviceButton.setEnabled(true);
			addDeviceButton.setAlpha(1f);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // Search finished.
				// Ends the tick loop and the SDK search before the results are shown.
				stopSearch();

				// When nothing was found, the error layout is shown and deviceItems keeps its
				// previous contents.
				if (devicesByKey.size() == 0) {
					searchOkLayout.setVisibility(View.GONE);
					searchErrorLayout.setVisibility(View.VISIBLE);
				} else {
					searchOkLayout.setVisibility(View.VISIBLE);
					searchErrorLayout.setVisibility(View.GONE);

					// The whole list is rebuilt from the map, so rows follow HashMap iteration
					// order, not discovery order.
					deviceItems.clear();
					for (Map.Entry<String, DEVICE_NET_INFO_EX> item : devicesByKey.entrySet()) {
						DeviceItem deviceItem = new DeviceItem();

						DEVICE_NET_INFO_EX info = item.getValue();
						String serialNo = ByteUtils.bytesToString(info.szSerialNo);
						String ip = ByteUtils.bytesToString(info.szIP);

						// The row name is the map key: the serial number, or the IP when the
						// device had none. In that case the id is empty, which type_p2p checks.
						deviceItem.setName(item.getKey());
						deviceItem.setId(serialNo);

						// The address is set only for a four-part IP, so type_ip finds it empty
						// otherwise.
						if (StringUtils.isNotEmpty(ip) && ip.split("\\.").length == 4) {
							deviceItem.setAddress(ip);
						}

						deviceItems.add(deviceItem);
					}

					adapter.notifyDataSetChanged();
				}

				break;
			}
		}
	};

	@Override
	public void run() {
		// The SDK search is started at ticks 0, 5 and 10, and the previous handle is stopped
		// first. At tick 10 message 2 is also sent, and its handler stops the search again.
		if (searchTicks % 5 == 0) {
			if (searchHandle != 0) {
				INetSDK.StopSearchDevices(searchHandle);
				searchHandle = 0;
			}
			searchHandle = INetSDK.StartSearchDevices(this);
		}

		// Ticks 0 to 9 reschedule after 1000 ms, so message 2 arrives about ten seconds after
		// startSearch.
		if (searchTicks == 10) {
			handler.obtainMessage(2).sendToTarget();
		} else {
			searchTicks++;
			handler.postDelayed(this, 1000);
		}
	}
}
