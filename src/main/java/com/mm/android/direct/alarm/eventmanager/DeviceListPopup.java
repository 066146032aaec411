/*
 * Shows a focusable popup that lists device names and reports both the chosen position and the
 * closing of the window to one DeviceListListener. The constructor builds the list and an inner
 * adapter that reads the popup's devices field directly, so setDevices changes what the adapter
 * returns on its next call. An item tap first dismisses the popup, then passes the position to the
 * listener.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;

import java.util.List;

public class DeviceListPopup extends PopupWindow {
	private ListView deviceList;
	private Context mContext;
	private List<DeviceInfo> devices;
	private DeviceListListener mListener;

	public interface DeviceListListener {
		public void onClick(int position);

		public void onDismissed();
	}

	public DeviceListPopup(Context context, List<DeviceInfo> devices,
			int width, int height) {
		// mContext must be set before setUpList, which inflates the layout through it.
		mContext = context;
		this.devices = devices;
		setUpList();
		this.setWidth(width);
		this.setHeight(height);
		// A background drawable, together with outside-touchable and focusable, lets touches
		// outside the window and the back key close it, which then runs the dismiss listener
		// below.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.onDismissed();
				}

			}
		});
	}

	class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		class DeviceViewHolder {
			TextView nameText;
		}

		public DeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			DeviceViewHolder holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.alarm_devicelist_item, null);
				holder = new DeviceViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.alarm_item_name);
				convertView.setTag(holder);
			} else {
				holder = (DeviceViewHolder) convertView.getTag();
			}

			holder.nameText.setText(devices.get(position).getName());

			return convertView;
		}
	}

	private void setUpList() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.alarm_devicelist_popupwindow,
				null);
		deviceList = (ListView) root.findViewById(R.id.alarm_devicelist);
		DeviceListAdapter adapter = new DeviceListAdapter(mContext);
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismissing first means the listener receives its dismiss callbacks before
				// onClick with the selected position.
				dismissIfShowing();

				if (mListener != null) {
					mListener.onClick(position);
				}

			}
		});

		setContentView(root);

	}

	/**
	 * dismiss() already triggers the OnDismissListener set in the constructor, which calls
	 * onDismissed, and this method then calls it again, so a listener sees onDismissed twice for
	 * one item tap and must tolerate repeats.
	 */
	private void dismissIfShowing() {
		if (this.isShowing()) {
			this.dismiss();
			if (mListener != null) {
				mListener.onDismissed();
			}
		}

	}

	public void setListener(DeviceListListener l) {
		mListener = l;
	}
	
	/**
	 * Only the reference the adapter reads is replaced; rows already on screen change when the
	 * list next asks the adapter.
	 */
	public void setDevices(List<DeviceInfo> devices) {
		this.devices = devices;
	}
}
