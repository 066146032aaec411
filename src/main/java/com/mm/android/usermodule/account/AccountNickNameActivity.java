/*
 * Lets the user edit the account nickname. The current value comes from getSerial on a DeviceInfo
 * passed under USER_INFO and goes into a field limited by a RegexInputFilter and a 20-character
 * MaxLengthFilter. The save button in the title is enabled only while the field holds text. Saving
 * checks the text with AccountUtils.filterInvalidChars and sends it through the account provider.
 * On success the returned name goes back under USER_MODULE_NICK_NAME with RESULT_OK. Back closes
 * the screen without setting a result.
 */
package com.mm.android.usermodule.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.error.ErrorMessageHelper;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.entity.account.DeviceInfo;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.mobilecommon.utils.MaxLengthFilter;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.messaging.MessageHandler;

public class AccountNickNameActivity extends BaseFragmentActivity implements CommonTitle.OnTitleClickListener {

	private ClearEditText nameEdit;
	private DeviceInfo userInfo;
	private String nickName;
	private CommonTitle titleBar;
	/**
	 * Passed to MaxLengthFilter, so the field holds at most 20 characters.
	 */
	private final int maxLength = 20;
	/**
	 * Reads titleBar and nameEdit, so it is attached only after initTitle and the field lookup in
	 * initViews have set both.
	 */
	private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Save button is enabled only when a name is entered
			titleBar.setTitleEnabled(nameEdit.getText().toString().length() > 0, CommonTitle.ID_RIGHT);
		}
	};


	private void initData() {

		// The starting intent must carry extras holding a DeviceInfo under USER_INFO, because
		// getExtras is used with no null check.
		userInfo = (DeviceInfo) getIntent().getExtras().getSerializable(
				"USER_INFO");
	}

	private void initViews() {
		initTitle();

		nameEdit = (ClearEditText) findViewById(R.id.acc_modify_nickname_confirm);
		// Input filters run in array order: the regex filter first, then the length cap.
		nameEdit.setFilters(new InputFilter[] { new RegexInputFilter("[^a-zA-Z0-9\\-\\u4e00-\\u9fa5\\_\\@]"), new MaxLengthFilter(maxLength) });
		nameEdit.addTextChangedListener(textWatcher);

		// With no stored value the field stays empty and the cursor is not moved.
		if (null == userInfo.getSerial()) {
			return;
		}
		String name = userInfo.getSerial().toString();
		// setText fires the watcher, which enables save for a non-empty name.
		nameEdit.setText(name);

		if (userInfo.getSerial() != null) {
			// Puts the cursor after the last character, for example at index 5 for a five-letter
			// name, so typing appends.
			nameEdit.setSelection(nameEdit.getText().toString().length());
		}
	}

	@Override
	public void onTitleClick(int id) {
		switch (id) {
		case CommonTitle.ID_LEFT:
			closeActivity();
			break;
		case CommonTitle.ID_RIGHT:
			if(validateNickName()){
				submitNickName();
			}

            break;

		default:
			break;
		}
	}
	
	private void initTitle() {
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.initView(R.drawable.user_module_title_back, R.drawable.user_module_common_title_save_selector,
				R.string.user_account_info_modify_nickname);
		titleBar.setOnTitleClickListener(this);
	}

	/**
	 * Returns true only when filterInvalidChars leaves the text unchanged. Otherwise it shows the
	 * update-failed toast and nothing is sent. The text is also stored in nickName for
	 * submitNickName.
	 */
	private boolean validateNickName() {
		nickName = nameEdit.getText().toString();
		nickName.trim();

		String filteredName = AccountUtils.filterInvalidChars(nickName);

		if(nickName.equals(filteredName)) {
			return  true;
		}else {

			showToastResource(R.string.user_account_info_update_failed);
			return false;
		}
	}

	private void submitNickName() {

		showProgressView(R.layout.user_module_common_progressdialog_layout);

		AppSession.getAccountProvider().modifyNickName(nickName,
				new MessageHandler() {
					@Override
					public void onHandleMessage(Message msg) {
						// The reply can arrive after the activity is gone, and touching dialogs or
						// results then would act on a destroyed activity.
						if (isActivityDestroyed()) {
							return;
						}
						dismissProgressDialog();
						if (1 == msg.what) {
							AppSession.getStatisticsProvider().onEvent(AccountNickNameActivity.this, "I19_common_update_user_name", "I19_common_update_user_name");

							showToastResource(R.string.user_account_info_update_success);
							DeviceInfo accountInfo = (DeviceInfo) msg.obj;
							Intent intent = new Intent();
							// Returns the name from the reply's DeviceInfo, not the typed text.
							intent.putExtra("USER_MODULE_NICK_NAME", accountInfo.getSerial());
							setResult(Activity.RESULT_OK, intent);
							closeActivity();
						} else {
							
							String errorStr = ErrorMessageHelper.getErrorMessage((ErrorInfo) msg.obj, AccountNickNameActivity.this);
							showToastText(errorStr);
						}
					}
				});
	}

	private void closeActivity() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_module_account_modify_nickname);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initData();
		initViews();

	}

	@Override
	protected void onDestroy() {
		// Removes a progress dialog still showing when the activity is destroyed during a request.
		dismissProgressDialog();
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back so it always goes through closeActivity, which finishes without a result,
		// so the caller sees RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
