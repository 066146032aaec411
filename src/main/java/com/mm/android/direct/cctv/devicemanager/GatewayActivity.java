/*
 * Shows the gateway entries of one device grouped under counted headers, and opens the part list
 * for a tapped entry. onCreate reads the device and the USB and camera capability flags from the
 * intent and starts GatewayLoadTask. onItemsLoaded takes the rows, inserts header rows with
 * addGroupHeaders and refreshes GatewayAdapter, which reads the shared items list. Header rows
 * have type -1; they are drawn smaller and ignore taps. Tapping any other row starts
 * GatewayPartActivity with the row's type, the device and the row's channel.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.logic.task.gateway.GatewayLoadTask;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.ListViewUtils;
import com.mm.entity.GatewayItem;
import com.mm.device.DeviceInfo;

import java.util.LinkedList;
import java.util.List;

public class GatewayActivity extends BaseActivity implements GatewayLoadTask.GatewayLoadListener {
	private ListView listView;
	private GatewayAdapter adapter;
	/**
	 * Shared by the adapter and addGroupHeaders; holds the loaded rows plus the inserted header
	 * rows of type -1.
	 */
	private List<GatewayItem> items = new LinkedList<GatewayItem>();
	private boolean usbCapable, cameraCapable;
	private DeviceInfo devInfo;

	private void initViews() {
		this.initTitleBar();
		listView = (ListView) findViewById(R.id.gateway_listview);
		listView.setDividerHeight(0);
		adapter = new GatewayAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				GatewayItem item = (GatewayItem) arg0.getItemAtPosition(arg2);
				// Header rows carry no channel and must not reach the parse below.
				if (item.getType() == -1) {
					return;
				}
				Intent i = new Intent(GatewayActivity.this, GatewayPartActivity.class);
				i.putExtra("type", item.getType());
				i.putExtra("dev", devInfo);
				// The channel string has to be a decimal number; otherwise parseInt throws
				// NumberFormatException.
				i.putExtra("chn", Integer.parseInt(item.getChannel()));
				startActivity(i);
			}
		});
	}
	
	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.title_center);
		titleTextView.setText(R.string.fun_gateway_info);

		ImageView backBtn = (ImageView) this.findViewById(R.id.title_left_image);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.title_btn_back);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GatewayActivity.this.finish();
				GatewayActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});
	}
	
	// Inserts a "name(count)" header row before the first item of each type.
	private void addGroupHeaders() {
		if (items == null || items.size() == 0) {
			return;
		}
		// First positions are found before any insert, and addTotal moves the USB position down by
		// one when a camera header has gone in ahead of it. For [cam, cam, usb], the camera header
		// goes in at 0, then USB index 2 becomes 3, giving [Hc, cam, cam, Hu, usb]. This offset
		// assumes camera rows come before USB rows.
		int addTotal = 0;
		int cameraTotal = 0, usbTotal = 0;
		int cameraFirstIndex = -1, usbFirstIndex = -1;
		for (int i = 0; i < items.size(); ++i) {
			// Rows of any type other than 0 or 1 are not counted and get no header.
			if (items.get(i).getType() == 0) {
				++cameraTotal;
				if (cameraFirstIndex == -1) {
					cameraFirstIndex = i;
				}
			}
			if (items.get(i).getType() == 1) {
				++usbTotal;
				if (usbFirstIndex == -1) {
					usbFirstIndex = i;
				}
			}
		}
		if (cameraFirstIndex != -1) {
			items.add(cameraFirstIndex, new GatewayItem(null, getString(R.string.gateway_camera) + "(" + cameraTotal + ")", -1));
			addTotal++;
		}
		if (usbFirstIndex != -1) {
			items.add(usbFirstIndex + addTotal, new GatewayItem(null, getString(R.string.gateway_usb) + "(" + usbTotal + ")", -1));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager_gateway);
		initViews();
		Intent i = getIntent();
		this.usbCapable = i.getBooleanExtra("usbCap", false);
		this.cameraCapable = i.getBooleanExtra("cameraCap", false);
		this.devInfo = (DeviceInfo) i.getSerializableExtra("dev");
		// Without a device nothing is loaded and the list stays empty.
		if (devInfo == null) {
			return;
		}
		this.showProgress(R.string.common_msg_wait, false);
		// The task gets the localized USB and camera labels and both capability flags, and reports
		// back to this listener through onItemsLoaded.
		GatewayLoadTask task = new GatewayLoadTask(devInfo, getString(R.string.gateway_usb), getString(R.string.gateway_camera), usbCapable, cameraCapable, this);
		task.execute();
	}

	@Override
	public void onItemsLoaded(int rspCode, List<GatewayItem> items) {
		// The progress dialog is dismissed for every result, but a null or empty list leaves the
		// current rows in place; rspCode is not checked.
		this.dismissProgress();
		if (items != null && items.size() > 0) {
			// Clearing first drops the header rows of an earlier load, so addGroupHeaders never
			// counts them.
			this.items.clear();
			this.items.addAll(items);
			addGroupHeaders();
			adapter.notifyDataSetChanged();
		}
	}

	class GatewayAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GatewayAdapter() {
			inflater = LayoutInflater.from(GatewayActivity.this);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// Row views are recycled, so both branches below set every visibility, text size and
			// margin. Without this, a reused header view would keep its hidden icon.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.device_gateway_item, null);
				holder.typeImage = (ImageView) convertView.findViewById(R.id.type_img);
				holder.nameText = (TextView) convertView.findViewById(R.id.gateway_name);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_img);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			GatewayItem item = items.get(position);
			// Header row: text only, at 16sp with 5dp margins.
			if (item.getType() == -1) {
				holder.typeImage.setVisibility(View.GONE);
				holder.arrowImage.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
				holder.nameText.setTextSize(16);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
				params.topMargin = ListViewUtils.dpToPx(GatewayActivity.this, 5);
				params.bottomMargin = ListViewUtils.dpToPx(GatewayActivity.this, 5);
				holder.nameText.setLayoutParams(params);
			} else {
				holder.typeImage.setVisibility(View.VISIBLE);
				holder.arrowImage.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
				// Type 0 gets the camera icon, and any other non-header type gets the USB icon.
				holder.typeImage.setImageResource(item.getType() == 0 ? R.drawable.devicemanager_xvr_list_camera_n : R.drawable.devicemanager_xvr_list_usb_n);
				holder.nameText.setTextSize(18);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
				params.topMargin = ListViewUtils.dpToPx(GatewayActivity.this, 15);
				params.bottomMargin = ListViewUtils.dpToPx(GatewayActivity.this, 15);
				holder.nameText.setLayoutParams(params);
			}
			holder.nameText.setText(item.getName());
			return convertView;
		}
	}

	class ItemHolder {
		ImageView typeImage, arrowImage;
		TextView nameText;
		View line;
	}
}
