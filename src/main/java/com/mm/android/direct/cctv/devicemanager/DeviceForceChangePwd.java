/*
 * Makes the user set a new device password before going on: the title back button is hidden and
 * the back key is swallowed. The device and its id come from intent extras, and save is enabled
 * only while both fields are non-empty. On save the inputs are checked, a progress dialog is shown
 * and UserInfoManager.updateUserInfo is called for user "admin". The answer arrives in onResult,
 * with the listener registered in onResume and removed in onPause. On success the new password is
 * stored on the device and the screen returns code 101 with the channel part types.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.userinfo.UserInfoManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DeviceForceChangePwd extends BaseActivity
  implements View.OnClickListener, UserInfoManager.UserInfoListener
{
  private EditText newPasswordEdit;
  private EditText confirmPasswordEdit;
  private View saveButton;
  /**
   * Both fields share this watcher, and each change checks both lengths. Clearing either field
   * disables save and switches to the disabled background.
   */
  private TextWatcher passwordWatcher = new TextWatcher()
  {
    @Override
public void afterTextChanged(Editable editable)
    {
      if ((DeviceForceChangePwd.this.newPasswordEdit.getText().length() <= 0) || (DeviceForceChangePwd.this.confirmPasswordEdit.getText().length() <= 0))
      {
        DeviceForceChangePwd.this.saveButton.setEnabled(false);
        DeviceForceChangePwd.this.saveButton.setBackgroundResource(R.drawable.door_livepreview_btn_selector);
      } else {
        DeviceForceChangePwd.this.saveButton.setEnabled(true);
        DeviceForceChangePwd.this.saveButton.setBackgroundResource(R.drawable.common_btn_selector);
      }
    }

    @Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
  };
  private ImageView titleLeftImage;
  private TextView titleText;
  private DeviceInfo device;
  private int deviceId;

  /**
   * Requires the intent to carry extras holding "device" and "deviceID".
   */
  private void loadIntentExtras()
  {
    this.device = ((DeviceInfo)getIntent().getExtras().get("device"));
    this.deviceId = getIntent().getExtras().getInt("deviceID");
  }

  /**
   * The limit counts UTF-8 bytes, not characters. 32 ASCII characters pass, while 11 three-byte
   * characters (33 bytes) fail. An empty string passes, and an encoding exception gives false.
   */
  private boolean isPasswordValid(String pwd) {
    try {
      return pwd.getBytes("utf-8").length <= 32;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }return false;
  }

  private void initViews()
  {
    this.titleLeftImage = ((ImageView)findViewById(R.id.title_left_image));
    this.titleLeftImage.setVisibility(View.GONE);

    this.titleText = ((TextView)findViewById(R.id.title_center));
    this.titleText.setText(getResources().getString(R.string.device_force_change_pwd_title));

    this.newPasswordEdit = ((EditText)findViewById(R.id.device_force_new_pwd));
    this.confirmPasswordEdit = ((EditText)findViewById(R.id.device_force_confirm_pwd));

    this.newPasswordEdit.addTextChangedListener(this.passwordWatcher);
    this.confirmPasswordEdit.addTextChangedListener(this.passwordWatcher);

    this.saveButton = findViewById(R.id.device_force_change_pwd_save_btn);
    this.saveButton.setEnabled(false);
    this.saveButton.setOnClickListener(this);
  }

  /**
   * Checks run in order and stop at the first failure: new password size, confirmation size, then
   * equality. The failing field gets the error and the focus.
   */
  private boolean validateInputs()
  {
    boolean result = true;
    EditText focusEditText = null;

    String passwordError = getString(R.string.dev_msg_password_invalid);
    String pwd = this.newPasswordEdit.getText().toString().trim();
    String confirm_pwd = this.confirmPasswordEdit.getText().toString().trim();

    if (!isPasswordValid(this.newPasswordEdit.getText().toString().trim())) {
      this.newPasswordEdit.setError(passwordError);
      focusEditText = this.newPasswordEdit;
      result = false;
    } else if (!isPasswordValid(this.confirmPasswordEdit.getText().toString().trim())) {
      this.confirmPasswordEdit.setError(passwordError);
      focusEditText = this.confirmPasswordEdit;
      result = false;
    } else if (!pwd.equals(confirm_pwd)) {
      this.confirmPasswordEdit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
      focusEditText = this.confirmPasswordEdit;
      result = false;
    }

    // Every branch that sets result to false also sets focusEditText, so it is non-null here.
    if (result == false)
      focusEditText.requestFocus();
    return result;
  }

  /**
   * Result 0 is success. Other codes show the text from ErrorMessageUtils, and one specific code
   * has the no-permission message added in front.
   */
  @Override
public void onResult(int result) {
    dismissProgress();

    if (result == 0) {
      this.device.setPassword(this.newPasswordEdit.getText().toString().trim());
      DeviceDao2.getInstance().updateDevice(this.device);

      // Collects getPartType of each normal channel of deviceId and returns the list under "gIds"
      // with result code 101.
      ArrayList<Integer> gIds = new ArrayList();
      List<PartStatus> channelParts = ChannelDao2.getInstance().getNormalChannels(this.deviceId);
      for (PartStatus chnInfo : channelParts) {
        gIds.add(Integer.valueOf(chnInfo.getPartType()));
      }
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      bundle.putIntegerArrayList("gIds", gIds);
      intent.putExtras(bundle);
      setResult(101, intent);
      finish();
    } else if (result == -2147483623) {
      showToast(getString(R.string.common_msg_no_permission) + "," + 
        ErrorMessageUtils.getErrorMessage(result, this));
    } else {
      showToast(ErrorMessageUtils.getErrorMessage(result, this));
    }
  }

  @Override
public void onClick(View v) {
    switch (v.getId()) {
    case R.id.device_force_change_pwd_save_btn:
      if (validateInputs()) {
        showProgress(R.string.common_msg_wait, false);
        // The password is trimmed both here and when it is stored in onResult, so the device and
        // the saved record get the same value.
        UserInfoManager.getInstance().updateUserInfo(this.device, "admin", this.newPasswordEdit.getText().toString().trim());
      }
    }
  }

  @Override
protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.device_force_change_pwd_layout);

    loadIntentExtras();
    initViews();
  }

  @Override
protected void onDestroy()
  {
    super.onDestroy();
  }

  // The back key is swallowed so the password change cannot be skipped
  @Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * onResult reaches this screen only between this call and onPause, which clears the listener.
   */
  protected void onResume()
  {
    UserInfoManager.getInstance().setListener(this);
    super.onResume();
  }

  @Override
protected void onPause()
  {
    UserInfoManager.getInstance().setListener(null);
    super.onPause();
  }
}
