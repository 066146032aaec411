/*
 * Runs the change-password form. The done button stays disabled until isInputValid passes, and
 * each edit in either field rechecks it. A click then checks strength, passes both passwords
 * through CommonUtils2.encryptAes and asks the account service to change the password. A reply
 * with what 1 and arg1 0 holds a Boolean: true posts a ReLoginEvent and closes the form, false
 * shows a failure toast. The title's right button takes a second path, submitPassword to
 * modifyPassword, with the same reply handling.
 */
package com.mm.android.usermodule.account;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.error.ErrorMessageHelper;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.eventbus.event.user.ReLoginEvent;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.messaging.MessageHandler;

import org.greenrobot.eventbus.EventBus;

public class UpdatePasswordActivity extends BaseFragmentActivity
        implements ClearEditText.TextChangeListener, CommonTitle.OnTitleClickListener {
    private Button doneButton;
    private ClearPasswordEditText newPasswordEdit;
    private ClearPasswordEditText oldPasswordEdit;
    private CommonTitle titleBar;

    /**
     * Sends the two strings it is given as they are and handles the reply; an error reply's obj is
     * cast to ErrorInfo for its message. Replies after the activity is destroyed are ignored, so
     * no dismiss or toast touches a dead window.
     */
    private void modifyPassword(String oldpass, String newpass) {
        showProgressView(R.layout.user_module_progress_dialog);
        AppSession.getAccountService().modifyPassword(oldpass, newpass, new MessageHandler() {
            @Override
            public void onHandleMessage(Message message) {
                if (UpdatePasswordActivity.this.isActivityDestroyed()) {
                    return;
                }
                UpdatePasswordActivity.this.dismissProgressDialog();
                if (message.what == 1 && message.arg1 == 0) {
                    Boolean result = (Boolean) message.obj;
                    if (result) {
                        UpdatePasswordActivity.this.showToastResource(
                                R.string.user_account_safe_modify_password_success);
                        postModifySuccessEvent();
                    } else {
                        UpdatePasswordActivity.this.showToastResource(
                                R.string.user_account_safe_modify_password_faild);
                    }
                } else {
                    UpdatePasswordActivity.this.showToastText(ErrorMessageHelper
                            .getErrorMessage(((ErrorInfo) message.obj),
                                    UpdatePasswordActivity.this));
                }
            }
        });
    }

    private void initViews() {
        oldPasswordEdit = (ClearPasswordEditText) findViewById(
                R.id.user_module_modify_passwd_old_et);
        oldPasswordEdit.setCopyAble(true);
        newPasswordEdit = (ClearPasswordEditText) findViewById(
                R.id.user_module_modify_passwd_new_et);
        newPasswordEdit.setCopyAble(true);
        doneButton = (Button) findViewById(R.id.user_module_modify_passwd_done_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A weak new password stops here with a toast, before any progress view or
                // request.
                if (!checkPasswordStrength()) {
                    return;
                }
                UpdatePasswordActivity.this.showProgressView(R.layout.user_module_progress_dialog);
                // Both fields pass through CommonUtils2.encryptAes before the request; the typed
                // text itself is not sent.
                String oldPass = CommonUtils2.encryptAes(
                        UpdatePasswordActivity.this.oldPasswordEdit.getText().toString());
                String newPass = CommonUtils2.encryptAes(
                        UpdatePasswordActivity.this.newPasswordEdit.getText().toString());
                AppSession.getAccountService().modifyPassword(oldPass, newPass, new MessageHandler() {
                    @Override
                    public void onHandleMessage(Message message) {
                        // Ignores replies once the activity is destroyed.
                        if (UpdatePasswordActivity.this.isActivityDestroyed()) {
                            return;
                        }
                        UpdatePasswordActivity.this.dismissProgressDialog();
                        if (message.what == 1 && message.arg1 == 0) {
                            Boolean result = (Boolean) message.obj;
                            if (result) {
                                UpdatePasswordActivity.this.showToastResource(
                                        R.string.user_account_safe_modify_password_success);
                                postModifySuccessEvent();
                            } else {
                                UpdatePasswordActivity.this.showToastResource(
                                        R.string.user_account_safe_modify_password_faild);
                            }
                        } else if (message.obj instanceof ErrorInfo) {
                            ErrorInfo errInfo = (ErrorInfo) message.obj;
                            UpdatePasswordActivity.this.showToastText(ErrorMessageHelper
                                    .getErrorMessage(
                                            errInfo,
                                            UpdatePasswordActivity.this));
                        }
                    }
                });
            }
        });

        // The initial check disables the button for empty fields, since no text change has fired
        // yet.
        initListeners();
        initTitle();
        doneButton.setEnabled(isInputValid());
    }

    private void initListeners() {
        newPasswordEdit.setTextChangeListener(this);
        oldPasswordEdit.setTextChangeListener(this);
        // Both fields get the same RegexInputFilter pattern and a 32-character cap from
        // LengthFilter, so a longer paste is cut to 32 characters.
        newPasswordEdit.setFilters(new InputFilter[]{new RegexInputFilter(
                "[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@"
                        + "\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*"), new InputFilter.LengthFilter(32)});
        oldPasswordEdit.setFilters(new InputFilter[]{new RegexInputFilter(
                "[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@"
                        + "\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*"),
                new InputFilter.LengthFilter(32)});
    }

    private void initTitle() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.initView(R.drawable.user_module_title_back, 0,
                R.string.user_account_safe_modify_password);
        titleBar.setOnTitleClickListener(this);
    }

    /**
     * Reads both fields before the strength check and passes them to modifyPassword unchanged.
     */
    private void submitPassword() {
        String newpass = newPasswordEdit.getText().toString();
        String oldpass = oldPasswordEdit.getText().toString();
        if (!checkPasswordStrength()) {
            return;
        }
        modifyPassword(oldpass, newpass);
    }

    /**
     * Only the new password is judged by AccountUtils.isPasswordStrong; the old one is not
     * checked.
     */
    private boolean checkPasswordStrength() {
        if (!AccountUtils.isPasswordStrong(newPasswordEdit.getText().toString())) {
            showToastResource(R.string.user_register_or_forget_pwd_pwd_setted_too_simple);
            return false;
        }

        return true;
    }

    private void postModifySuccessEvent() {
        // The "from" extra is sent as a string; when the extra is absent, the event carries "-1".
        // The sign-in it opens stands in place of this form, which closes.
        EventBus.getDefault().post(new ReLoginEvent("" + getIntent()
                .getIntExtra("from", -1)));
        finish();
    }

    /**
     * Both fields are trimmed first. For example, " abc1234 " counts 7 characters and keeps the
     * button off, while "abcd1234" counts 8 and, with any non-blank old password, turns it on.
     */
    private boolean isInputValid() {
        return oldPasswordEdit.getText().toString().trim().length() > 0
                && newPasswordEdit.getText().toString().trim().length() >= 8;
    }

    @Override
    public void onTitleClick(int id) {
        // The left button goes back, and the right one submits through submitPassword.
        switch (id) {
            case CommonTitle.ID_LEFT:
                finish();
                break;
            case CommonTitle.ID_RIGHT:
                submitPassword();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(EditText editText, Editable editable) {
        // Both fields report here, so every edit in either one rechecks the button.
        doneButton.setEnabled(isInputValid());
    }

    @Override
    public void beforeTextChanged(EditText editText, CharSequence charSequence,
                                  int start, int count, int after) {

    }

    @Override
    public void onTextChanged(EditText editText, CharSequence charSequence,
                              int start, int before, int count) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_activity_setting_update_password);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        newPasswordEdit.setTextChangeListener(null);
    }
}
