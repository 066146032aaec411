/*
 * Shows a device's SD card used and free space and lets the user refresh the figures or format the
 * card. readIntent loads the device id, the device record from DeviceDao2 and the initial space
 * figures from the Intent, and must run before initViews, which displays them. Refresh runs
 * DiskStateTask and format runs DiskFormatTask after a confirmation dialog, both with this
 * activity as callback; onResult(int) reports a format and onResult(int, int, int) a state query,
 * and each dismisses the progress shown when its task started.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.devicectrl.DiskFormatTask;
import com.mm.devicectrl.DiskStateTask;

import java.util.Locale;

public class SDCardStateActivity extends BaseActivity implements View.OnClickListener, DiskFormatTask.DiskFormatCallback, DiskStateTask.DiskStateCallback {
	private ImageView backButton;
	private TextView titleView;
	private View saveStateView;
	private View formatView;
	private TextView usedText;
	private TextView unusedText;
	/**
	 * Used and free space as received, shown divided by 1024 with a GB label.
	 */
	private int usedSpace;
	private int unuseSpace;
	private int deviceId;
	private DeviceInfo deviceInfo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_sdcard_state);
        readIntent();
        initViews();
       
    }

	
	private void initViews(){
		initTitle();
		saveStateView = findViewById(R.id.device_sdcard_save_state);
		usedText = (TextView) findViewById(R.id.device_sdcard_used_text);
		unusedText = (TextView) findViewById(R.id.device_sdcard_unuse_text);
		formatView = findViewById(R.id.device_sdcard_format);
		saveStateView.setOnClickListener(this);
		formatView.setOnClickListener(this);
		updateSpaceText();
	}
	
	private void initTitle(){
		backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_manage_back_btn);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.title_center);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.dev_sdcard_state);
	}
	
	private void updateSpaceText(){
		// Locale.US keeps the decimal point a dot whatever the device language; e.g. usedSpace
		// 1536 gives 1536/1024 = 1.5, shown as "1.50 GB", and 0 shows "0.00 GB".
		String usedSpaceInfo = String.format(Locale.US, "%.2f",(float)usedSpace/1024) + " GB";
		String unuseSpaceInfo = String.format(Locale.US, "%.2f",(float)unuseSpace/1024) + " GB";
		usedText.setText(usedSpaceInfo);
		unusedText.setText(unuseSpaceInfo);
	}
	
	private void readIntent(){
		// A missing DeviceId extra gives -1, and missing space extras give 0, so the screen then
		// starts at 0.00 GB.
		deviceId = getIntent().getIntExtra("DeviceId", -1);
		deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);
		usedSpace = getIntent().getIntExtra("UsedSpace", 0);
		unuseSpace = getIntent().getIntExtra("UnuseSpace", 0);
	}

	private void saveState(){
		showProgress(R.string.common_msg_wait, false);
		new DiskStateTask(deviceInfo, this).execute();
	}
	
	private void showFormatDialog(){
		new CommonAlertDialog.Builder(this)
        .setMessage(R.string.dev_sdcard_format_confirm)
        .setCancelable(false)
        .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
            
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                // With no device record the confirm button closes the dialog without formatting or
                // showing progress.
                if (deviceInfo != null) {
                    showProgress(R.string.common_msg_wait, false);
                	new DiskFormatTask(deviceInfo, SDCardStateActivity.this).execute();
                }
                
            }
        }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
            
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.cancel();
            }
        }).show();
	}

	@Override
	public void onResult(int result) {
		dismissProgress();
		// 0 means the format succeeded; any other code is turned into a message by
		// ErrorMessageUtils.
		if (result == 0){
			onSpeedChanged(R.string.dev_sdcard_format_success);
		} else {
			showToast(ErrorMessageUtils.getErrorMessage(result, this));
		}
	}

	@Override
	public void onResult(int result, int used, int unuse) {
		dismissProgress();
		// -1: query failed, 0: no SD card
		if (result != -1) {
			// Only a successful query replaces the stored figures, so after a failure or a missing
			// card the screen keeps the previous values.
			if (result != 0) {
				usedSpace = used;
				unuseSpace = unuse;
				updateSpaceText();
			} else {
				onSpeedChanged(R.string.dev_sdcard_nocard);
			}
		} else {
			onSpeedChanged(R.string.dev_sdcard_get_faile);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_sdcard_save_state:
			saveState();
			break;
			
		case R.id.device_sdcard_format:
			showFormatDialog();
			break;
			
		case R.id.title_left_image:
			finish();
			break;
		}
		
	}
}
