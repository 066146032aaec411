/*
 * Fills rows of an alarm-message list from two parallel lists: getCount and getItem use the
 * AlarmMessage list, while each row's icon, type, channel label and time come from the
 * AlarmEventItem at the same position. Inflated rows are reused through a holder kept as the view
 * tag, and updateData swaps in new lists and a new device name.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.AlarmMessage;

import java.util.List;

public class AlarmEventAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private String mDeviceName;
	private List<AlarmMessage> mMessages;
	private List<AlarmEventItem> mEvents;
	public AlarmEventAdapter(Context context, List<AlarmEventItem> events, List<AlarmMessage> list,
			String devName, String devSN) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mMessages = list;
		mDeviceName = devName;
		mEvents = events;
	}
	
	public void updateData(List<AlarmEventItem> events, List<AlarmMessage> list,
			String devName, String devSN) {
		mMessages = list;
		mDeviceName = devName;
		mEvents = events;
	}
	
	@Override
	public int getCount() {
		// Positions run from 0 to size-1 of mMessages, and getView indexes mEvents with the same
		// position, so mEvents needs at least as many entries as mMessages.
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, the layout is inflated once and its child views are cached in a
		// holder stored as the tag; recycled rows read that holder back instead of searching
		// again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.alarm_eventmessge_item,
					parent, false);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.alarm_item_type);
			holder.deviceChannelText = (TextView) convertView
					.findViewById(R.id.alarm_item_device_channel);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.alarm_item_time);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.alarm_item_icon);
			holder.divider = convertView.findViewById(R.id.line);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the last row hides its divider: with 5 messages, position 4 hides it and positions
		// 0 to 3 show it. Both branches are needed because a recycled last-row view would
		// otherwise keep its divider hidden.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		AlarmMessage msg = mEvents.get(position).getMessage();
		String alarmType = msg.getAlarmType();
		String deviceTime = msg.getAlarmTime();
		int channelNo = msg.getChannelNum();
		boolean isRead = mEvents.get(position).getMessage().isChecked();
		String channelName = mEvents.get(position).getChannelName();
	
		if (isRead) {
			holder.iconView.setImageResource(R.drawable.push_message_s);
		} else {
			holder.iconView.setImageResource(R.drawable.push_newmessage_s);
		}

		if ("AlarmLocal".equals(alarmType)) {
			holder.typeText.setText(mContext.getResources().getString(R.string.push_type_alarmbox_invade));
		} else {
			holder.typeText.setText(CommonUtils2.getPushTypeText(mContext, alarmType));
		}

		// Without a channel name, the number is shown one-based after the device name, an
		// underscore and the channel prefix string, so channelNo 2 shows as channel 3; channelNo 0
		// shows the device name alone.
		if (channelName == null) {
			if (channelNo != 0) {
				holder.deviceChannelText.setText(mDeviceName
						+ "_"
						+ mContext.getResources().getString(
								R.string.remote_chn_num) + (channelNo + 1));
				
			} else {
				holder.deviceChannelText.setText(mDeviceName);
			}
		} else {
			// With a channel name, channel 0 of an RCEmergencyCall alarm still shows only the
			// device name; any other case appends the name after an underscore.
			if (channelNo == 0 && alarmType.equals("RCEmergencyCall")) {// 紧急按钮
				holder.deviceChannelText.setText(mDeviceName);
			} else {
				holder.deviceChannelText.setText(mDeviceName + "_" + channelName);
			}
		}

		holder.timeText.setText(deviceTime);
		
		return convertView;
		
	}
	
	static class ViewHolder {
		TextView typeText;
		TextView deviceChannelText;
		TextView timeText;
		ImageView iconView;
		View divider;
	}

}
