/*
 * Edits the name of one lock key and saves it to the device through SmartLockUsernameTask.
 * onCreate reads device, part serial, type and the KeyItem from the intent and fills the text
 * field with that item's name. Save shows a progress dialog and starts the task. On success the
 * callback appends the returned name and id to the changedPwdDetailList in the launching intent
 * and returns that intent as RESULT_OK; on failure it shows a message and keeps the screen open.
 */
package com.mm.android.direct.alarm.part;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.device.DeviceInfo;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.devicetask.SmartLockUsernameTask;

import java.util.ArrayList;

/**
 * 密码项详情页面
 * 
 */
public class KeyDisplayDetailActivity extends BaseActivity implements View.OnClickListener, SmartLockUsernameTask.UsernameCallback {

	private DeviceInfo device;
	private String partSn;
	private int pwdType;
	private KeyItem pwdDetail;
	private ImageView backButton;
	private ImageView saveButton;
	private ImageView closeButton;
	private EditText keyEdit;

	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			device = (DeviceInfo) intent.getSerializableExtra("device");
			partSn = (String) intent.getSerializableExtra("partSN");
			pwdDetail = (KeyItem) intent.getSerializableExtra("pwdDetail");
			pwdType = intent.getIntExtra("pwdType", -1);
		}
	}

	private void initViews() {
		initTitleBar();
		closeButton = (ImageView) findViewById(R.id.alarm_key_display_detail_close);
		closeButton.setOnClickListener(this);
		keyEdit = (EditText) findViewById(R.id.alarm_key_display_detail_edit);
		setTitleByType();
		fillKeyText();
	}

	private void initTitleBar() {
		backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_manage_back_btn);
		saveButton = (ImageView) findViewById(R.id.title_right_image);
		saveButton.setBackgroundResource(R.drawable.title_save_btn);
		saveButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	private void setTitleByType() {
		String title = "";
		switch (pwdType) {
		case 3:
			title = getString(R.string.part_detail_key_manager_finger);
			break;
		case 1:
			title = getString(R.string.part_detail_key_manager_card);
			break;
		case 2:
			title = getString(R.string.part_detail_key_manager_code);
			break;
		default:
			break;

		}

		((TextView) findViewById(R.id.title_center)).setText(title);
	}

	private void fillKeyText() {
		keyEdit.setText(pwdDetail.getName());
	}
	
	/**
	 * Sends the edited text together with the item's id; the progress dialog stays up until
	 * onResult dismisses it.
	 */
	private void submitKey() {
		showProgress(R.string.common_msg_connecting, false);
		SmartLockUsernameTask task = new SmartLockUsernameTask(device, this, partSn, keyEdit.getText().toString(), pwdDetail.getId());
		task.execute();
	}
	
	/**
	 * Only result 1 is treated as success; the UI work is posted through runOnUiThread so the
	 * callback may arrive on another thread.
	 */
	@Override
	public void onResult(final int result, final String strName, final String strId, String reason) {
		dismissProgress();
		runOnUiThread(new Runnable() {
            public void run() {
            	if (result == 1) {
    				Intent intent = getIntent();
    				@SuppressWarnings("unchecked")
    				ArrayList<KeyItem> changed = (ArrayList<KeyItem>) intent.getSerializableExtra("changedPwdDetailList");
    				if (changed == null) {
    					changed = new ArrayList<KeyItem>();
    				}
    				// Records the name and id reported back by the task, not the text field
    				// contents.
    				changed.add(new KeyItem(strName, strId));
    				intent.putExtra("changedPwdDetailList", changed);
    				setResult(RESULT_OK, intent);
    				finish();
				} else {
					onSpeedChanged(R.string.common_msg_save_cfg_failed);
				}
            }
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_key_display_detail_close:
			// Clears the field only; nothing is sent until save is pressed.
			keyEdit.setText("");
			break;
		case R.id.title_left_image:
			// Finishing without setResult gives the caller RESULT_CANCELED, so the list screen
			// merges nothing.
			finish();
			break;
		case R.id.title_right_image:
			submitKey();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_key_display_detail);
		loadIntentData();
		initViews();
	}
}
