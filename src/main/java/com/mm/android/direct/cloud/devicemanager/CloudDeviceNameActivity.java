/*
 * Edits a device's name and returns the renamed entity to the caller. The entity arrives in the
 * "device" extra, pre-fills the input, and is compared against the trimmed entry on save; an
 * unchanged name closes the page without setting a result. A changed name is sent by a task chosen
 * from the device's platform, and the callback stores the name the task returns, updates it
 * through DeviceDao and finishes with RESULT_OK plus the entity under "device".
 */
package com.mm.android.direct.cloud.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.buss.task.ModifyDevNameTask;
import com.cloud.buss.task.SetDevNameTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.session.AppSession;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.RegexInputFilter;

public class CloudDeviceNameActivity extends BaseActivity implements ModifyDevNameTask.ModifyDevNameListener, SetDevNameTask.ModifyDevNameListener {

	private DeviceEntity device;

	private EditText nameEdit;
	private TextView titleCenterText;
	private ImageView titleLeftImage;

	private void loadDevice() {
		device = (DeviceEntity) getIntent().getSerializableExtra("device");
	}

	private void initViews() {
		titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
		titleLeftImage.setBackgroundResource(R.drawable.title_btn_back);
		titleLeftImage.setVisibility(View.VISIBLE);

		titleLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleCenterText = (TextView) findViewById(R.id.title_center);
		titleCenterText.setText(getResources().getString(R.string.cloud_device_name));

		ImageView rightView = (ImageView) findViewById(R.id.title_right_image);
		rightView.setBackgroundResource(R.drawable.title_save_btn);
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveName();
			}
		});

		nameEdit = (EditText) findViewById(R.id.name_text);
		InputFilter filters[] = new InputFilter[2];
		filters[0] = new RegexInputFilter("[^a-zA-Z0-9\\-\\u4e00-\\u9fa5\\_\\@]");
		// The length filter caps typed or pasted text at 63 characters.
		filters[1] = new InputFilter.LengthFilter(63);
		nameEdit.setFilters(filters);
		if (device != null) {
			nameEdit.setText(device.getDeviceName());
			// Places the cursor after the pre-filled name.
			nameEdit.setSelection(nameEdit.getText().toString().length());
		}
	}

	private void saveName() {
		// 设备名称为空
		if (nameEdit.getEditableText().toString().trim().length() == 0) {
			onSpeedChanged(R.string.dev_msg_name_null);
			return;
		}

		if (!CommonUtils3.isLegalFileName(nameEdit.getText().toString().trim())) {
			showToast(getString(R.string.common_name_invalid));
			return;
		}
		if (nameEdit.getText().toString().trim().length() > 80) {
			this.showToast(getString(R.string.remote_chn_chn_name_too_long));
			return;
		}

		// 没有变化
		if (device != null && device.getDeviceName().equals(nameEdit.getEditableText().toString().trim())) {
			finish();
			return;
		}

		hideKeyboard();

		showProgress(R.string.common_msg_wait, false);

		// 执行修改
		if (device.getDevPlatform() == 2) {
			new SetDevNameTask(device.getSN(), nameEdit.getEditableText().toString().trim(), this).execute("");
		} else {
			new ModifyDevNameTask(device.getSN(), nameEdit.getEditableText().toString().trim(), this).execute("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_device_name);
		loadDevice();
		initViews();
	}

	@Override
	public void onModifyDevNameResult(int resultCode, String string) {
		dismissProgress();
		if (resultCode == 20000) {
			onSpeedChanged(R.string.cloud_device_modify_dev_name_success);

			// Stores the name passed back by the task rather than the edit text, then writes it
			// through updateDeviceName.
			device.setDeviceName(string);

			DeviceDao deviceDao = DeviceDao.getInstance(this, AppSession.getUserInfo().getUsername(3));
			deviceDao.updateDeviceName(device);

			Intent it = new Intent();
			it.putExtra("device", device);
			// The edit screen, which started this one with request code 111, reads this entity
			// back from the "device" extra.
			setResult(RESULT_OK, it);
			finish();
		} else {
			// On failure the page stays open with the entry intact so the user can retry.
			onSpeedChanged(R.string.cloud_device_modify_dev_name_fail);
		}
	}

	@Override
	public void onSetDevNameResult(int resultCode, String string) {
		// Same handling as onModifyDevNameResult, for SetDevNameTask; success is also reported as
		// 20000.
		dismissProgress();
		if (resultCode == 20000) {
			onSpeedChanged(R.string.cloud_device_modify_dev_name_success);

			device.setDeviceName(string);

			DeviceDao deviceDao = DeviceDao.getInstance(this, AppSession.getUserInfo().getUsername(3));
			deviceDao.updateDeviceName(device);

			Intent it = new Intent();
			it.putExtra("device", device);
			setResult(RESULT_OK, it);
			finish();
		} else {
			onSpeedChanged(R.string.cloud_device_modify_dev_name_fail);
		}
	}
}
