/*
 * Hosts a LivePreviewFragment that shows one channel, using the device and the channel passed in
 * the preview_key bundle. onCreate sets the layout, reads that bundle, then builds the fragment's
 * arguments and places the fragment in the preview container.
 */
package com.mm.android.direct.alarm.wired.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;

import java.util.ArrayList;

public class WiredPreviewActivity extends BaseFragmentActivity {


	private Bundle previewBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wired_preview);
		readPreviewExtras();
		startPreview();
	}
	
	private void readPreviewExtras(){
		if (getIntent() != null) {
			previewBundle = getIntent().getBundleExtra("preview_key");
		}
		
	}
	
	private void startPreview(){
		// Without the bundle nothing is shown. "device" must be a DeviceInfo, and a missing
		// "ChannelID" reads as 0.
		if (previewBundle != null) {
			DeviceInfo device = (DeviceInfo) previewBundle.getSerializable("device");
			int channelId = previewBundle.getInt("ChannelID");
			showLivePreview(device, channelId);
		}	
	}

	/**
	 * Wraps the channel in a one-element gIds list and flags the fragment by group: group 3 sets
	 * isPushWireAlarm and isWireAlarmSingle, and any other group sets isPushAlarmBox.
	 */
	public void showLivePreview(DeviceInfo deviceInfo, int channelId) {
		ArrayList<Integer> gIds = new ArrayList<Integer>();
		gIds.add(channelId);
		Fragment liveFragment = new LivePreviewFragment();
		Bundle liveBundle = null;
		liveBundle = new Bundle();
		liveBundle.putSerializable("alarm_device", deviceInfo);
		liveBundle.putIntegerArrayList("gIds", gIds);

		if (deviceInfo.getGroupId() == 3) {
			liveBundle.putBoolean("isPushWireAlarm", true);
			liveBundle.putBoolean("isWireAlarmSingle", true);
		} else {
			liveBundle.putBoolean("isPushAlarmBox", true);
		}

		liveFragment.setArguments(liveBundle);
		// commitAllowingStateLoss lets the replace go through even after the activity state has
		// been saved, at the cost of that change not being restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.preview, liveFragment).commitAllowingStateLoss();
	}

	
}
