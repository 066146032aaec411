/*
 * Shows the hard-disk status report of one device as a list with one row per disk. loadIntentData
 * reads the device and the disk-state object from the launching intent. initViews then inflates a
 * row for each of the first dwDiskNum disks, filling in its number, status, free space and total
 * size. onCreate creates the inflater and must call loadIntentData before initViews, because
 * initViews reads all three fields.
 */
package com.mm.android.direct.cctv.remoteconfig.disk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;

import java.util.Locale;

public class DiskStateActivity extends BaseActivity {
	
	private LayoutInflater inflater;
	private LinearLayout parentLayout;
	private DeviceInfo device;
	/**
	 * Supplies dwDiskNum and the stDisks array; initViews reads entries 0 to dwDiskNum - 1.
	 */
	private SDK_HARDDISK_STATE diskInfo;
	
	private void loadIntentData() {
		// Falls back to -1 when the extra is absent, so device may be null; initViews then shows
		// an empty title.
		final int deviceId = getIntent().getIntExtra("deviceId", -1);
		device = DeviceDao2.getInstance().getDeviceById(deviceId);
		
		diskInfo = (SDK_HARDDISK_STATE) getIntent().getSerializableExtra("disk_info");
	}
	
	private void initViews() {
		final TextView deviceNameText = (TextView) findViewById(R.id.title_center);
		deviceNameText.setText(device == null ? "" : device.getDeviceName());
		
		ImageView backView = (ImageView) findViewById(R.id.title_left_image);
		backView.setBackgroundResource(R.drawable.title_btn_back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DiskStateActivity.this.finish();
			}
			
		});
		
		parentLayout = (LinearLayout) findViewById(R.id.disk_layout_parent);
		
		final String[] diskStatus = {getString(R.string.hdd_report_disk_status_offline),
				getString(R.string.hdd_report_disk_status_running),
				getString(R.string.hdd_report_disk_status_other)};
		for (int i = 0; i < diskInfo.dwDiskNum; ++i) {
			View v = inflater.inflate(R.layout.disk_state_item, null);
			TextView tv = (TextView) v.findViewById(R.id.disk_item_name_value);
			// bDiskNum counts from zero, so disk 0 is labelled with the prefix followed by "01".
			tv.setText(String.format(Locale.US, getString(R.string.hdd_report_disk) + " %02d", diskInfo.stDisks[i].bDiskNum + 1));
			
			tv = (TextView) v.findViewById(R.id.disk_item_status_value);
			// The low four bits of dwStatus index diskStatus, in the order offline, running,
			// other; values above 2 are shown as other.
			tv.setText(diskStatus[Math.min(diskInfo.stDisks[i].dwStatus & 0xF, diskStatus.length - 1)]);
			
			tv = (TextView) v.findViewById(R.id.disk_item_free_value);
			
			// The integer division is positive only from 1024 upward. Such values are shown in G
			// with two decimals: 1536 gives "1.50 G", while 800 stays "800 M".
			tv.setText((diskInfo.stDisks[i].dwFreeSpace / 1024 > 0 ? 
					String.format(Locale.US, "%.2f", diskInfo.stDisks[i].dwFreeSpace / 1024.f) + " G"
					: diskInfo.stDisks[i].dwFreeSpace + " M"));

			tv = (TextView) v.findViewById(R.id.disk_item_total_value);
    		
    		// Uses the same G/M rule as free space, applied to the disk's total volume.
    		tv.setText((diskInfo.stDisks[i].dwVolume / 1024 > 0 ? 
    				String.format(Locale.US, "%.2f", diskInfo.stDisks[i].dwVolume / 1024.f) + " G" :
    				diskInfo.stDisks[i].dwVolume + " M"));
			
			parentLayout.addView(v);
		}
	}
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.disk_state);
        
        // Created before initViews, which inflates every disk row with it.
        inflater = LayoutInflater.from(this);
        
        loadIntentData();
        initViews();
        
    }
	
	@Override
	protected void onDestroy() {
    	if (null != parentLayout)
    		parentLayout = null;
    	super.onDestroy();
	}

}
