/*
 * Lets the user pick one channel from the stored devices, optionally preselected, and returns it
 * to the caller. loadDevices builds parallel lists of devices and their channels from DeviceDao2
 * and ChannelDao2 for an expandable list in which at most one group stays open. The list keeps
 * channels whose bind state is -1, or a default channel for a device that has none. Tapping a
 * child toggles a single selection, and the back key or back title button closes the screen,
 * returning the choice only if one is selected.
 */
package com.mm.android.direct.alarm.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;

import java.util.ArrayList;
import java.util.List;

public class LinkDeviceListActivity extends BaseActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupExpandListener {

	private ExpandableListView deviceListView;
	private List<DeviceInfo> deviceList;
	private List<List<PartStatus>> channelLists;
	private ChannelExpandableAdapter adapter;

	private PartStatus selectedChannel;
	private int selectedChild = -1;
	private int selectedGroup = -1;
	private int expandedGroup = -1;

	private void loadDevices() {
		// An id of 0 means nothing to preselect; "from" defaults to 2, which is the only value
		// that also lists type 1 devices.
		int selectedChannelId = getIntent().getIntExtra("channelID", 0);
		int from = getIntent().getIntExtra("from", 2);
		deviceList = DeviceDao2.getInstance().getDevicesByType(0);
		if (from == 2) {
			deviceList.addAll(DeviceDao2.getInstance().getDevicesByType(1));
		}
		if (deviceList == null) {
			return;
		}
		channelLists = new ArrayList<List<PartStatus>>();
		for (DeviceInfo device : deviceList) {
			List<PartStatus> channels = ChannelDao2.getInstance().getChannels(
					device.getId());
			// A device with no channels gets one named "Channel 01" written to the store and
			// reloaded; that list skips the bind-state filter.
			if (channels.size() <= 0) {
				ChannelDao2.getInstance().replaceChannelNames(device.getId(),
						new String[] { "Channel 01" });
				channels = ChannelDao2.getInstance().getChannels(device.getId());
				channelLists.add(channels);
			} else {
				// Otherwise only channels whose bind state is -1 are kept; collecting removals in
				// a separate list avoids changing channels while iterating it.
				List<PartStatus> removes = new ArrayList<PartStatus>();
				for (PartStatus status : channels) {
					if (status.getBindState() != -1) {
						removes.add(status);
					}
				}
				channels.removeAll(removes);
				channelLists.add(channels);
			}
		}
		if (selectedChannelId != 0) {
			// The preselected channel is the first whose part type equals the requested id,
			// searched device by device; a match at the second channel of the third device gives
			// selectedGroup 2 and selectedChild 1.
			for (int i = 0; i < channelLists.size(); i++) {
				List<PartStatus> channels = channelLists.get(i);
				boolean isFind = false;
				for (int j = 0; j < channels.size(); j++) {
					if (channels.get(j).getPartType() == selectedChannelId) {
						selectedGroup = i;
						selectedChild = j;
						selectedChannel = channels.get(j);
						isFind = true;
						break;
					}
				}
				if (isFind) {
					break;
				}
			}
		}
		// Group and child rows share one layout, and the preselection indices are passed to the
		// adapter.
		adapter = new ChannelExpandableAdapter(this,
				R.layout.link_device_list_item, R.layout.link_device_list_item,
				deviceList, channelLists, selectedGroup, selectedChild);

		setupList(selectedGroup);
	}

	private void setupList(int groupIndex) {
		deviceListView = (ExpandableListView) findViewById(R.id.link_device_list);
		deviceListView.setAdapter(adapter);
		// hide the group indicator
		deviceListView.setGroupIndicator(null);
		// Scrolls to and opens the preselected group, recording it so onGroupExpand can collapse
		// it when another group opens.
		if (groupIndex != -1) {
			expandedGroup = groupIndex;
			deviceListView.setSelectedGroup(groupIndex);
			deviceListView.expandGroup(groupIndex);
		}

		deviceListView.setOnChildClickListener(this);
		deviceListView.setOnGroupExpandListener(this);
	}

	/**
	 * Without a selection no result is set, so the caller gets the default RESULT_CANCELED. The
	 * part type goes back as channelID, the same extra loadDevices reads, and the serial as
	 * channelName.
	 */
	protected void finishWithResult() {
		if (selectedChannel != null) {
			Intent data = new Intent();
			data.putExtra("channelID", selectedChannel.getPartType());
			data.putExtra("channelName", selectedChannel.getSn());
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Tapping the selected child again clears the selection, and any other child replaces it;
		// returning false leaves the list's default click handling in place.
		if (selectedChild == childPosition && selectedGroup == groupPosition) {
			selectedChild = -1;
			selectedGroup = -1;
			selectedChannel = null;
		} else {
			selectedChild = childPosition;
			selectedGroup = groupPosition;
			selectedChannel = (PartStatus) parent.getExpandableListAdapter()
					.getChild(groupPosition, childPosition);
		}
		adapter.setSelected(selectedGroup, selectedChild);
		adapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.link_device_title_back:
			finishWithResult();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.link_devicelist_layout);
		super.onCreate(savedInstanceState);
		loadDevices();
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Keeps one group open: with group 1 open, expanding group 3 collapses 1 and records 3.
		if (expandedGroup != -1 && expandedGroup != groupPosition) {
			deviceListView.collapseGroup(expandedGroup);
		}
		expandedGroup = groupPosition;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the current selection before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

}
