/*
 * Runs the forget-password step for a device's cloud key. The user asks for an email verification
 * code for the current cloud account, enters it, and on success moves on to
 * EncryptionConfirmPwdActivity. Each click builds an AccountVerification and hands it to
 * CloudPwdPresenter, and this activity acts on the replies that arrive on its Handler. A
 * successful send starts a VerifyCodeTimer countdown on the send link. When the confirm screen
 * returns result 163 with a success extra, the same result and data go back to this activity's
 * caller and this activity finishes.
 */
package com.mm.android.direct.cloud.cloudpwd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.session.AppSession;
import com.mm.android.direct.cloud.helper.VerifyCodeTimer;
import com.mm.android.direct.commonmodule.widget.ClearEditText;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.error.ErrorMessageHelper;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.android.usermodule.messaging.MessageHandler;

public class EncryptionForgetPwdActivity extends BaseActivity implements View.OnClickListener, CloudPwdView {

    private ImageView backIcon;
    private TextView accountText;
    private Button nextBtn;
    private TextView countDownText;
    private ClearEditText codeEdit;


    private String devSN;
    private String username;

    private CloudPwdPresenter presenter;

    private VerifyCodeTimer countDownTimer;

    /**
     * The presenter is created before the intent check, so it exists even without an intent;
     * username is read from the cloud provider only when an intent is present.
     */
    private void readIntent() {
        presenter = new CloudPwdPresenter(this,this);

        Intent intent = this.getIntent();

        if (intent != null) {
            devSN = intent.getStringExtra("devSN");

            username = AppSession.getCloudProvider().getAccount();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encryption_step_code);

        readIntent();

        initViews();

    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.title_back);
        backIcon.setOnClickListener(this);

        accountText = (TextView) findViewById(R.id.account_username);

        accountText.setText(AccountUtils.formatAccount(username));

        nextBtn = (Button) findViewById(R.id.register_code_next);
        nextBtn.setOnClickListener(this);

        countDownText = (TextView) findViewById(R.id.register_code_count_down);
        // The countdown text also acts as the send-code button, through this click listener.
        countDownText.setText(R.string.cloud_valid_code_send);
        countDownText.setOnClickListener(this);

        codeEdit=(ClearEditText)findViewById(R.id.register_code);
        // Code input is capped at 12 characters by LengthFilter and also passes through a
        // RegexInputFilter.
        codeEdit.setFilters(new InputFilter[]{new RegexInputFilter("[^0-9A-Za-z]"), new InputFilter.LengthFilter(12)});
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Next is enabled and fully opaque only while at least one character is entered;
                // clearing the field dims and disables it again.
                if(s.toString().length()>0){
                    nextBtn.setAlpha(1f);
                    nextBtn.setEnabled(true);
                }
                else{
                    nextBtn.setAlpha(0.5f);
                    nextBtn.setEnabled(false);
                }

            }
        });


    }


    @Override
    public void hideWaiting() {
        dismissProgress();
    }

    @Override
    public void startCountDown(int second) {

       // The timer gets second*1000 ms in total and a 1000 ms interval, so startCountDown(60)
       // passes 60000 ms. Each call replaces the timer held in countDownTimer, which onDestroy
       // cancels.
       countDownTimer=new VerifyCodeTimer(this,countDownText,second*1000,1000L);
       countDownTimer.start();
    }

    @Override
    public void goToConfirmPwd() {
        Intent intent = new Intent();
        intent.putExtra("devSN", devSN);
        intent.setClass(this, EncryptionConfirmPwdActivity.class);
        // Request code 99 is not checked in onActivityResult, which matches on result code 163
        // instead.
        startActivityForResult(intent, 99);
    }

    @Override
    public void showMessage(int resId) {
        onSpeedChanged(resId);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result of 163 with success=success is passed on unchanged, so the confirm screen's
        // outcome reaches the screen that opened this one.
        if (resultCode == 163) {
            if (data != null) {
                String success = data.getStringExtra("success");

                if ("success".equals(success)) {

                        setResult(163,data);
                        finish();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.register_code_next:
                showProgress(R.string.common_msg_wait, false);
                AccountVerification verification=new AccountVerification();
                // The entered code is carried in the verification's phone field, together with the
                // email type, the CloudStorage action and the cloud account name.
                verification.setVerifyType(AccountVerification.VerifyType.Email);
                verification.setAction(AccountVerification.AccountAction.CloudStorage);
                verification.setAccount(username);
                verification.setPhone(codeEdit.getText().toString().trim());
                presenter.verifyCode(verification,new MessageHandler(){
                    @Override
                    public void onHandleMessage(Message msg) {
                        // Replies that arrive after the activity starts finishing are dropped, so
                        // no progress change or navigation touches a closing screen.
                        if (EncryptionForgetPwdActivity.this.isFinishing()) {
                            return;
                        }
                        dismissProgress();
                        // what equal to 1 moves on to the confirm screen; any other value is
                        // treated as an ErrorInfo in msg.obj and shown as a toast.
                        if (msg.what == 1) {
                            goToConfirmPwd();
                        } else {
                            ErrorInfo info = (ErrorInfo) msg.obj;
                            showToast(ErrorMessageHelper.getErrorMessage(info, EncryptionForgetPwdActivity.this));
                        }
                    }
                });
                break;
            case R.id.register_code_count_down:
                // Sending a code uses the same account fields but carries no code value.
                showProgress(R.string.common_msg_wait, false);

                AccountVerification accountVerification=new AccountVerification();
                accountVerification.setVerifyType(AccountVerification.VerifyType.Email);
                accountVerification.setAction(AccountVerification.AccountAction.CloudStorage);
                accountVerification.setAccount(username);
                presenter.sendCode(accountVerification,new MessageHandler(){
                    @Override
                    public void onHandleMessage(Message msg) {
                        if (EncryptionForgetPwdActivity.this.isFinishing()) {
                            return;
                        }
                        dismissProgress();
                        // On success the send link starts its 60-second countdown. Error 2026 gets
                        // its own message, and all other errors go through ErrorMessageHelper.
                        if (msg.what == 1) {
                            showMessage(R.string.user_verify_valid_code_valid_code_sent);
                            startCountDown(60);
                        } else {
                            ErrorInfo info = (ErrorInfo) msg.obj;

                            if (info.errorCode == 2026) {//验证码接收次数超过上限
                                onSpeedChanged(R.string.mobile_common_bec_user_valid_is_limit);
                                return;
                            }

                            showToast(ErrorMessageHelper.getErrorMessage(info, EncryptionForgetPwdActivity.this));
                        }
                    }
                });
                break;
        }
    }


    @Override
    protected void onDestroy()
    {
        // countDownTimer stays null until startCountDown first runs, so it is cancelled only when
        // a timer exists.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
