/*
 * Screen for adding a wired device, where each connection-method row maps to a deviceType number
 * that onClick passes to DeviceDetailActivity with type "add". bindClicks registers every row but
 * sets the DDNS rows' visibility from the OEM setting and the build check below. onActivityResult
 * passes a 101 result with its extras, or RESULT_OK, on to this activity's caller before
 * finishing; other results keep the screen open.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

public class WiredTypeActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_type_wired_layout);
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
	
	private void openDeviceDetail(Intent intent) {
		intent.putExtra("type", "add");
		intent.setClass(this, DeviceDetailActivity.class);
		startActivityForResult(intent, 0);

		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	private void bindClicks() {
		findViewById(R.id.device_type_p2p).setOnClickListener(this);
		View quickDdnsView = findViewById(R.id.device_type_quick_ddns);
		quickDdnsView.setOnClickListener(this);
		View dhddnsView = findViewById(R.id.device_type_dahua_ddns);
		dhddnsView.setOnClickListener(this);
		// getIsOSVersion must return a non-null string here; "true" hides dhddnsView and any other
		// value shows it.
		if (OEMMoudle.instance().getIsOSVersion().equals("true")) {
			dhddnsView.setVisibility(View.GONE);
		} else {
			dhddnsView.setVisibility(View.VISIBLE);
		}
		// DDNS options are not offered in this build
		if ("com.mm.android.direct.qseeplus".equals("com.mm.android.direct.qseeplus")) {
			dhddnsView.setVisibility(View.GONE);
			quickDdnsView.setVisibility(View.GONE);
		}

		findViewById(R.id.device_type_ip).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Copies the detail screen's extras so the caller receives them with the same 101 code.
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
		int deviceType;
		Intent intent = new Intent();
		// Maps rows to types: p2p 0, quick DDNS 1, dhddnsView's row 2, IP 3; e.g. tapping the IP
		// row sends deviceType 3 with type "add". Back and unknown ids return before anything is
		// sent.
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			return;
		case R.id.device_type_p2p:
			deviceType = 0;
			break;
		case R.id.device_type_quick_ddns:
			deviceType = 1;
			break;
		case R.id.device_type_dahua_ddns:
			deviceType = 2;
			break;
		case R.id.device_type_ip:
			deviceType = 3;
			break;

		default:
			return;
		}
		intent.putExtra("deviceType", deviceType);
		openDeviceDetail(intent);
	}
}
