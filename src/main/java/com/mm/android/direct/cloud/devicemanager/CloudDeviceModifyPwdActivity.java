/*
 * Lets the user change a device's password and, on success, stores the new password locally and
 * reconnects the device. The save button stays disabled until both fields hold non-blank text;
 * pressing it validates the new password, shows a progress dialog and starts one of two background
 * tasks picked by the device's platform. Each task reports back through its own listener method,
 * and both success paths encrypt the returned password with the app's AES key, save it through
 * DeviceDao, log the device out and add it back through LoginSAASModule before closing the page.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.buss.commonmodule.LoginSAASModule;
import com.cloud.buss.task.ModifyDevPwdTask;
import com.cloud.buss.task.ModifyPwdTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.session.AppSession;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.commonmodule.widget.ClearEditText;
import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.commonmodule.widget.PwdStrengthBar;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;

/**
 * Implements both task listeners because the device's platform decides which task is started in
 * submitPassword, and so which callback is in play.
 */
public class CloudDeviceModifyPwdActivity extends BaseActivity implements ModifyDevPwdTask.OnModifyPwdResultListener, ModifyPwdTask.ModifyPwdListener {
	private DeviceEntity device;
	private ImageView saveButton;
	private PasswordEditTextEasy4Ip oldPwdText;
	private PasswordEditTextEasy4Ip newPwdText;
	private PwdStrengthBar strengthBar;

	private void loadDevice() {
		device = (DeviceEntity) getIntent().getSerializableExtra("device");
	}

	private void dismissWaiting() {
		dismissProgress();
	}

	/**
	 * 退出页面
	 */
	private void exitPage() {
		dismissWaiting();
		this.finish();
		this.overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	private void initViews() {
		TextView title_w = (TextView) findViewById(R.id.title_center);
		title_w.setText(R.string.remote_type_account_pwd_modify);
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitPage();
			}
		});
		saveButton = (ImageView) findViewById(R.id.title_right_image);
		saveButton.setBackgroundResource(R.drawable.title_save_btn);
		saveButton.setVisibility(View.VISIBLE);
		// Starts disabled and half transparent; updateSaveButtonState is the only place that turns
		// it back on.
		saveButton.setEnabled(false);
		saveButton.setAlpha(0.5f);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				submitPassword();
			}
		});

		oldPwdText = (PasswordEditTextEasy4Ip) findViewById(R.id.password_old_text);

		InputFilter[] oldPwdFilter = new InputFilter[1];
		oldPwdFilter[0] = new RegexInputFilter(" ");
		oldPwdText.setFilters(oldPwdFilter);

		oldPwdText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSaveButtonState();
			}
		});

		newPwdText = (PasswordEditTextEasy4Ip) findViewById(R.id.password_new_text);
		InputFilter[] filters = new InputFilter[3];
		filters[0] = new RegexInputFilter(" ");
		filters[1] = new RegexInputFilter("[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*");
		// The length filter caps typed or pasted text in the new-password field at 32 characters.
		filters[2] = new InputFilter.LengthFilter(32);
		newPwdText.setFilters(filters);

		strengthBar = (PwdStrengthBar) findViewById(R.id.device_new_pwd_strength);
		newPwdText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The strength rating is recomputed on every edit, then the save button state is
				// refreshed.
				strengthBar.setStrength(CommonUtils2.evaluatePasswordStrength(s.toString()));
				updateSaveButtonState();
			}
		});
		newPwdText.setOnFocusChangeEXListener(new ClearEditText.OnFocusChangeEXListener() {
			@Override
			public void onClearFocusChange(View v, boolean hasFocus) {
				// The bar is shown only while the new-password field has focus, and starts hidden
				// below.
				strengthBar.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			}
		});
		strengthBar.setVisibility(View.GONE);
	}

	private void submitPassword() {
		// The new password is passed as both arguments; codes 60001, 60002 and 60003 each show
		// their own message and return before any task starts, and any other value goes on to the
		// request.
		int valResult = CommonUtils2.validatePassword(newPwdText.getText().toString()
				.trim(), newPwdText.getText().toString().trim());
		if (valResult == 60001) {
			showToast(getResources().getString(
					R.string.common_msg_pwd_modify_dif_pwd));
			return;
		} else if (valResult == 60002) {
			showToast(getResources().getString(
					R.string.device_password_rule));
			return;
		} else if (valResult == 60003) {
			showToast(getResources().getString(
					R.string.device_password_rule_length));
			return;
		}
		// Non-cancelable progress dialog; each result callback dismisses it first.
		showProgress(R.string.common_msg_wait, false);

		// 执行修改
		if (device.getDevPlatform() == 2) {
			new ModifyPwdTask(device.getSN(), device.getUserName(), oldPwdText.getEditableText().toString().trim(), newPwdText
					.getEditableText().toString().trim(), this).execute("");
		} else {
			String aesKey = AppSession.getAppConfig().getAesKey();
			new ModifyDevPwdTask(device, oldPwdText.getEditableText().toString().trim(), newPwdText.getEditableText().toString().trim(), aesKey, this)
					.execute("");
		}
	}

    protected void updateSaveButtonState() {
        // Trimmed lengths, so a field holding only whitespace still counts as empty and keeps the
        // button disabled.
        if(oldPwdText.getText().toString().trim().length() > 0 && newPwdText.getText().toString().trim().length() > 0){
            saveButton.setEnabled(true);
            saveButton.setAlpha(1.0f);
        }else{
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.5f);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDevice();
		this.setContentView(R.layout.cloud_device_modify_password);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog that may still be showing if the page is destroyed while a
		// task is running.
		dismissWaiting();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean toRet = true;
		switch (keyCode) {
		// Back is consumed (the method returns true) and routed through exitPage so the dialog is
		// dismissed and the slide animation plays; other keys get the default handling.
		case KeyEvent.KEYCODE_BACK:
			exitPage();
			break;
		default:
			toRet = super.onKeyDown(keyCode, event);
			break;
		}
		return toRet;
	}

	@Override
	public void onModifyPwdResult(int resultCode, String pwd) {
		dismissProgress();
		// ModifyPwdTask reports success as 20000; on failure, 40035 selects the
		// common_msg_pwd_modify_pwd_error string and anything else the generic failure string.
		if (resultCode == 20000) {
			onSpeedChanged(R.string.common_msg_pwd_modify_success);

			// 更新设备密码
			DeviceDao deviceDao = DeviceDao.getInstance(this, AppSession.getUserInfo().getUsername(3));
			// The returned pwd is encrypted with the app AES key before being stored, and the
			// entity is updated before the logout and re-login below so the login parameters built
			// from it carry the new password.
			String aesPassWord = Easy4IpComponentApi.instance().AesEncrypt256(AppSession.getAppConfig().getAesKey(), pwd);
			device.setPassWord(aesPassWord);
			deviceDao.updateDevice(device);
			
			// 退出设备
			DeviceLoginHelper.getInstance().logoutDevice(device.toDevice().getId());
			// 登录设备
			ArrayList<DeviceEntity> devices = new ArrayList<DeviceEntity> ();
			// getDeviceLoginParams takes a list, so the single device is wrapped in a one-element
			// list before its parameters go to addP2PDevices.
			devices.add(device);
			LoginSAASModule.instance().addP2PDevices(LoginSAASModule.instance().getDeviceLoginParams(devices, AppSession.getAppConfig().getAesKey()));	

			exitPage();
		} else {
			onSpeedChanged(resultCode == 40035 ? R.string.common_msg_pwd_modify_pwd_error : R.string.common_msg_pwd_modify_faild);
		}
	}

	@Override
	public void onModifyDevPwdResult(int resultCode, String pwd) {
		dismissProgress();
		// ModifyDevPwdTask reports success as 0, unlike the 20000 of the other task; the success
		// steps that follow mirror onModifyPwdResult.
		if (resultCode == 0) {
			onSpeedChanged(R.string.common_msg_pwd_modify_success);

			// 更新设备密码
			DeviceDao deviceDao = DeviceDao.getInstance(this, AppSession.getUserInfo().getUsername(3));
			String aesPassWord = Easy4IpComponentApi.instance().AesEncrypt256(AppSession.getAppConfig().getAesKey(), pwd);
			device.setPassWord(aesPassWord);
			deviceDao.updateDevice(device);
			
			// 退出设备
			DeviceLoginHelper.getInstance().logoutDevice(device.toDevice().getId());
			// 登录设备
			ArrayList<DeviceEntity> devices = new ArrayList<DeviceEntity> ();
			devices.add(device);
			LoginSAASModule.instance().addP2PDevices(LoginSAASModule.instance().getDeviceLoginParams(devices, AppSession.getAppConfig().getAesKey()));	

			exitPage();
		} else {
			int errorCode = resultCode;
			// Three specific negative codes select the common_msg_pwd_modify_pwd_error string; any
			// other nonzero code gets the generic failure string. The page stays open so the user
			// can try again.
			onSpeedChanged((errorCode == -2147483531 
					|| errorCode == -2147483498
					|| errorCode == -2147483548) ? R.string.common_msg_pwd_modify_pwd_error : R.string.common_msg_pwd_modify_faild);
		}
	}
}
