package com.mm.android.usermodule;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cloud.buss.responseinfo.LoginInfo;
import com.cloud.buss.task.DeviceListTask;
import com.cloud.buss.task.UserLoginTask;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.error.ErrorCodeMapper;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.register.UserVerificationActivity;
import com.mm.android.usermodule.status.StatusCodes;

/**
 * The cloud account sign-in: account and password, a login button that runs UserLoginTask and
 * entries to registering and to a password reset by email. On 20000 the login is saved, the account's devices are fetched and the
 * user goes back to the host its "from" extra names (the main page without one); another code
 * shows the app's message for it.
 */
public class UserLoginActivity extends BaseFragmentActivity implements View.OnClickListener,
        UserLoginTask.UserLoginCallBack {
    private EditText accountInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_activity_login);
        accountInput = (EditText) findViewById(R.id.user_login_account);
        passwordInput = (EditText) findViewById(R.id.user_login_password);
        findViewById(R.id.user_login_button).setOnClickListener(this);
        findViewById(R.id.user_login_register).setOnClickListener(this);
        findViewById(R.id.user_login_forget).setOnClickListener(this);
        findViewById(R.id.user_login_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_login_button) {
            showProgressView(R.layout.user_module_common_progressdialog_layout);
            new UserLoginTask(this, accountInput.getText().toString().trim(), passwordInput.getText().toString(), this)
                    .execute("");
        } else if (id == R.id.user_login_register) {
            UserVerificationActivity.startVerification(this, 0, 1);
        } else if (id == R.id.user_login_forget) {
            // the email flag: a password reset by email (EmailResetPasswordFragment)
            UserVerificationActivity.startVerification(this, StatusCodes.toggleFlag(0), 1);
        } else if (id == R.id.user_login_back) {
            finish();
        }
    }

    @Override
    public void userLoginResult(int result, LoginInfo info) {
        if (isActivityDestroyed()) {
            return;
        }
        dismissProgressDialog();
        if (result != 20000) {
            // 40035 is the cloud's wrong account or password
            showToastText(result == 40035 ? getString(R.string.mobile_common_bec_account_password_error)
                    : ErrorCodeMapper.getErrorMessage(result, this));
            return;
        }
        AppSession.getLoginProvider().saveLogin(info.getUsername(), info.getToken());
        new DeviceListTask(this, info.getUsername(), info.getToken(), null).execute("");
        Bundle bundle = getIntent().getExtras();
        AppSession.getLoginProvider().startMain(this, bundle == null ? new Bundle() : bundle);
    }
}
