/*
 * Collects a device serial number, either prefilled and locked from the scan screen or typed by
 * the user, checks it, and opens SmartConfigActivity with it as devSN. The next button checks, in
 * order, that the serial is not empty, that it has at least 8 characters and that Wi-Fi is
 * connected. It shows a toast and stops at the first check that fails. On API 27 and above the
 * step also waits for fine location permission. Results that come back are passed on to this
 * screen's caller according to their result code.
 */
package com.mm.android.direct.commonmodule.smartconfig;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.NetUtils;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class SmartEditActivity extends BaseActivity {

	private EditText snInput;

	private String getSnText() {
		// Upper-casing with Locale.US makes typed and scanned serials compare the same whatever
		// the device language; for example "ab12cd34" becomes "AB12CD34".
		return this.snInput.getText().toString().toUpperCase(Locale.US);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_sn_edit);
		TextView titleView = (TextView) findViewById(R.id.title_center);
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		titleView.setText(getResources().getString(R.string.device_sn));
		leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.enter_code_next)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declared final so the permission callback can read it after this click handler
				// has returned.
				final String sn = getSnText();
				if (sn.length() == 0) {
					showToast(getResources().getString(R.string.dev_msg_sn_null));
				} else if (sn.length() < 8) {
					showToast(getResources().getString(R.string.device_sn_not_exist));
				} else if (!NetUtils.isWifiConnected(SmartEditActivity.this)) {
					showToast(getResources().getString(R.string.smartconfig_msg_no_wifi));
				} else {
					// On API 27 and above, fine location permission is checked first. Navigation
					// happens only in the onGuarantee(String, int) callback, and the other callbacks do
					// nothing.
					if(android.os.Build.VERSION.SDK_INT >= 27){
						HiPermission.create(SmartEditActivity.this).checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback(){
							@Override
							public void onClose(){}
							@Override
							public void onFinish(){}
							@Override
							public void onGuarantee(String permissionName, int permissionPosition){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("devSN", sn);
								bundle.putString("from",getIntent().getStringExtra("from"));
								intent.putExtras(bundle);
								intent.setClass(SmartEditActivity.this, SmartConfigActivity.class);
								// Request code 3 is not checked on return, because
								// onActivityResult looks only at the result code.
								startActivityForResult(intent, 3);
								overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
							}
							@Override
							public void onDeny(String permissionName, int permissionPosition){}
						});
					}else{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("devSN", sn);
						bundle.putString("from",getIntent().getStringExtra("from"));
						intent.putExtras(bundle);
						intent.setClass(SmartEditActivity.this, SmartConfigActivity.class);
						startActivityForResult(intent, 3);
						overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
					}

				}
			}
		});
		this.snInput = (EditText) findViewById(R.id.enter_code);
		// Relies on launch extras being present, which SmartCaptureActivity always supplies. Only
		// a result of 1 to 30 characters is shown, and the field is then disabled. An empty
		// result, as from manual entry, leaves the field editable.
		String result = getIntent().getExtras().getString("result");
		if (result != null && result.length() > 0 && result.length() <= 30) {
			this.snInput.setText(result);
			this.snInput.setSelection(result.length());
			this.snInput.setEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same relay as the scan screen: -1 and 0 are passed on without extras, and 101 is passed
		// on with the returned extras. Any other code keeps this screen open.
		switch (resultCode) {
		case -1:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 0:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case 101:
			Intent intent = new Intent();
			intent.putExtras(data);
			setResult(101, intent);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
