/*
 * Screen for adding a device that offers two routes: adding one directly through
 * DeviceDetailActivity, or checking the camera permission and opening SmartCaptureActivity for
 * Wi-Fi setup. Both screens are started for a result, and onActivityResult passes a 101 result
 * with its extras, or RESULT_OK, back to this activity's caller and finishes; any other result
 * leaves this screen open.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.smartconfig.SmartCaptureActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class WifiTypeActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_type_wifi_layout);
		initViews();
		bindClicks();
	}

	private void initViews() {
		ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_manage_back_btn);
		backButton.setOnClickListener(this);

		ImageView addButton = (ImageView) findViewById(R.id.title_right_image);
		addButton.setVisibility(View.INVISIBLE);

		TextView titleView = (TextView) findViewById(R.id.title_center);
		titleView.setText(getResources().getString(R.string.dev_add_device));
	}
	
	/**
	 * Marks the detail screen as an add with request code 0, and slides it in using the
	 * activity_right and activity_left animations.
	 */
	private void openDeviceDetail(Intent intent) {
		intent.putExtra("type", "add");
		intent.setClass(this, DeviceDetailActivity.class);
		startActivityForResult(intent, 0);

		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	private void bindClicks() {
		findViewById(R.id.wifi_config).setOnClickListener(this);
		findViewById(R.id.add_device).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so results from the detail screen (0) and the capture screen
		// (1) are handled alike; e.g. a 101 from either copies data's extras into a new Intent and
		// returns them.
		if (resultCode == 101) {
			Intent intent = new Intent();
			intent.putExtras(data);
			setResult(101, intent);
			finish();
		} else if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// A fresh Intent for each click; only the add_device branch fills it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.add_device:
			// Sent to DeviceDetailActivity as deviceType 0 with flag set to true; neither extra is
			// read in this class.
			intent.putExtra("deviceType", 0);
			intent.putExtra("flag", true);
			openDeviceDetail(intent);
			break;
			
		case R.id.wifi_config:
			String PERMISSION_CAMERA = Manifest.permission.CAMERA;
			// Both onDeny(String, int) and onGuarantee(String, int) open the same capture screen, so it opens
			// whichever of the two is reported. The no-argument callbacks do nothing.
			HiPermission.create(this).checkSinglePermission(PERMISSION_CAMERA, new PermissionCallback() {
				@Override
				public void onClose() {
				}

				@Override
				public void onDeny(String permission, int position) {
					Intent intent = new Intent(WifiTypeActivity.this, SmartCaptureActivity.class);
					intent.putExtra("from", "cctv");
					// Launches the capture screen with from=cctv and request code 1.
					startActivityForResult(intent, 1);
				}

				@Override
				public void onGuarantee(String permission, int position) {
					Intent intent = new Intent(WifiTypeActivity.this, SmartCaptureActivity.class);
					intent.putExtra("from", "cctv");
					startActivityForResult(intent, 1);
				}

				@Override
				public void onFinish() {
				}
			});
			break;
		}
	}
}
