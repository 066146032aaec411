/*
 * Feeds an ExpandableListView with one group per DeviceCloudInfo and one child per channel in that
 * group's channel list. Group rows show the device name, an arrow that reflects expansion, and an
 * icon chosen by device type; child rows show the channel name. Both kinds of row are inflated
 * anew on every call, and the view fields keep only the row bound last.
 */
package com.mm.android.direct.cloud.storage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.entity.ChannelEntity;
import com.mm.android.direct.cloud.storage.model.DeviceCloudInfo;
import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceChannelAdapter extends BaseExpandableListAdapter {
	/**
	 * Holds the caller's list as passed; setGroups replaces it without notifying observers.
	 */
	private List<DeviceCloudInfo> groups = new ArrayList<DeviceCloudInfo>();
	private LayoutInflater inflater;
	/**
	 * Scratch fields overwritten on every bind.
	 */
	private View itemView;
	private TextView titleView;
	private TextView channelNameView;
	private ImageView expandIcon;
	private ImageView deviceIcon;

	public DeviceChannelAdapter(Context context, List<DeviceCloudInfo> deviceList) {
		this.groups = deviceList;
		inflater = LayoutInflater.from(context);
	}

	public List<DeviceCloudInfo> getGroups() {
		return groups;
	}

	/**
	 * group.device must be non-null, since its name and its device type are both read.
	 */
	public void bindGroupView(View view, DeviceCloudInfo group, boolean isExpanded, int groupPosition) {
		titleView = (TextView) view.findViewById(R.id.file_name);
		titleView.setText(group.device.getDeviceName());
		expandIcon = (ImageView) view.findViewById(R.id.expand_img);
		deviceIcon = (ImageView) view.findViewById(R.id.device_icon);
		if (isExpanded) {
			expandIcon.setImageResource(R.drawable.cameralist_downopen_select);
		} else {
			expandIcon.setImageResource(R.drawable.listitem_indector);
		}
		// Types 1 and 2 get their own icons; any other value gets the common_list_livepreview_n
		// drawable.
		if (group.device.toDevice().getDeviceType() == 1) {
			deviceIcon.setBackgroundResource(R.drawable.common_list_vto_n);
		} else if (group.device.toDevice().getDeviceType() == 2) {
			deviceIcon.setBackgroundResource(R.drawable.common_list_alrambox_n);
		} else {
			deviceIcon.setBackgroundResource(R.drawable.common_list_livepreview_n);
		}
	}

	/**
	 * A null list or a null entry leaves the inflated text unchanged; childPosition must be inside
	 * the list.
	 */
	public void bindChildView(View view, List<ChannelEntity> channels, int childPosition) {
		channelNameView = (TextView) view.findViewById(R.id.channel_name);
		if (channels != null) {
			if (channels.get(childPosition) != null) {
				channelNameView.setText(channels.get(childPosition).getName());
			}
		}
	}

	public void setGroups(List<DeviceCloudInfo> groups) {
		this.groups = groups;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row is selectable, so child-click listeners fire.
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groups != null) {
			if (groups.get(groupPosition).getChannels() != null) {
				return groups.get(groupPosition).getChannels();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		List<ChannelEntity> channels = groups.get(groupPosition).getChannels();
		itemView = inflater.inflate(R.layout.cloud_storage_channel_item, parent, false);
		bindChildView(itemView, channels, childPosition);
		return itemView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groups != null) {
			// Zero when the group has no device item; otherwise the size of its channel list,
			// which must then be non-null.
			if (groups.get(groupPosition).getDeviceItem() != null) {
				List<ChannelEntity> channels = groups.get(groupPosition).getChannels();
				return channels.size();
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (groups != null) {
			// A null group entry is returned as null.
			if (groups.get(groupPosition) != null) {
				return groups.get(groupPosition);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public int getGroupCount() {
		if (groups != null) {
			return groups.size();
		} else {
			return 0;
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DeviceCloudInfo group = groups.get(groupPosition);
		itemView = inflater.inflate(R.layout.cloud_storage_device_item, parent, false);
		bindGroupView(itemView, group, isExpanded, groupPosition);
		return itemView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
