/*
 * Shows a full-screen page with two option toggles, both on at start, and a confirm button; each
 * toggle's value is simply its view's selected state. Confirm shows a wait dialog and starts the
 * task with both values and the "mac" and "pwd" intent extras. The back key is swallowed, so the
 * page closes only from onInitResult.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.logic.login.access.AccessInitCallback;
import com.mm.logic.login.access.InitDeviceAccessTask;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

/**
 * Runs InitDeviceAccessTask with the two checkbox choices, then closes once the task calls back,
 * with RESULT_OK when it succeeded.
 */
public class DeviceCloudUpdateActivity extends BaseActivity implements View.OnClickListener, AccessInitCallback {

	private ImageView mCheckBox1;
	private ImageView mCheckBox2;
	private TextView mConfirm;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_device_cloud_update);  
		// Like the back-key block below, this keeps the user from leaving while the task may still
		// be running.
		setFinishOnTouchOutside(false);
		this.getWindow().setBackgroundDrawable(null);
		
		initTitleBar();
		initViews();
	}

	
	/**
	 * Both title images get backgrounds but end up GONE, so only the centered title is visible.
	 */
	private void initTitleBar() {
		ImageView leftBtn = (ImageView) findViewById(R.id.title_left_image);
		leftBtn.setBackgroundResource(R.drawable.title_btn_back);
		leftBtn.setVisibility(View.INVISIBLE);
		findViewById(R.id.title_left_image).setVisibility(View.GONE);

		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.device_cloud_update);

		ImageView rightBtn = (ImageView) findViewById(R.id.title_right_image);
		rightBtn.setBackgroundResource(R.drawable.title_add_btn);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
	}

	private void initViews() {
		mCheckBox1 = (ImageView)findViewById(R.id.check1);
		mCheckBox2 = (ImageView)findViewById(R.id.check2);
		mConfirm = (TextView)findViewById(R.id.confirm);
		mCheckBox1.setOnClickListener(this);
		mCheckBox2.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		
		// Starting selected means confirming without any tap passes true for both flags.
		mCheckBox1.setSelected(true);
		mCheckBox2.setSelected(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the only way out is the finish() calls in onInitResult.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void startUpdate() {
		// Flags are read when confirm is tapped; the array order is mac, the fixed user name
		// "admin", then password.
		InitDeviceAccessTask task = new InitDeviceAccessTask(mCheckBox1.isSelected(), mCheckBox2.isSelected(), this);
		task.execute(new String[]{getIntent().getStringExtra("mac"), "admin", getIntent().getStringExtra("pwd")});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.check1:
		case R.id.check2:
			// Both toggles share this branch: a tap flips the tapped view's selected state.
			v.setSelected(!v.isSelected());
			break;
		case R.id.confirm:
			showProgress(R.string.common_msg_wait, false);
			startUpdate();
			break;
		}
	}


	@Override
	public void onInitResult(int resultCode) {
		// Closes the wait dialog opened in onClick before either outcome is shown.
		dismissProgress();
		LogHelper.i("info", "resultCode=" + resultCode, null);
		// 20000 is the task's success code; on any other the screen closes without RESULT_OK.
		if (resultCode != 20000) {
			showToast(getResources().getString(R.string.device_init_failed));
			finish();
			return;
		}
		showToast(getResources().getString(
				R.string.device_init_succeed));
		
		// On failure the earlier finish() leaves the result unset, which Android reports to the
		// caller as RESULT_CANCELED.
		this.setResult(RESULT_OK);
		finish();
	}
}
