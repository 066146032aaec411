/*
 * Lets the user set a new key for one device through SetRecordCryptKey, after the forget-password
 * check. Both password fields feed one listener that enables confirm only when neither field is
 * empty. On confirm, checkPwdRule checks the pair locally; if it passes, setPwdTask sends the key
 * on a TaskScheduler executor and emits the parsed code to resultAction. On 20000, resultAction
 * returns result 163 with a success extra and finishes. readIntent must run before any click,
 * since it creates the scheduler and reads devSN.
 */
package com.mm.android.direct.cloud.cloudpwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.utils.JsonUtil;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cloud.helper.CharacterFilter;
import com.mm.android.direct.cloud.helper.PasswordValidator;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class EncryptionConfirmPwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private Button confirmBtn;

    private ClearPasswordEditText newPwdEdit;
    private ClearPasswordEditText confirmPwdEdit;

    private TaskScheduler taskRunner;

    /**
     * Starts as an empty string but becomes null if the intent lacks the devSN extra.
     */
    private String devSN = "";

    /**
     * Both password fields share this listener, so after an edit to either field the button
     * reflects the state of both.
     */
    private ClearEditText.TextChangeListener textChangeListener = new ClearEditText.TextChangeListener() {

        @Override
        public void afterTextChanged(EditText editText, Editable s) {

            if (isInputValid()) {
                confirmBtn.setAlpha(1f);
                confirmBtn.setEnabled(true);
            } else {
                confirmBtn.setAlpha(0.5f);
                confirmBtn.setEnabled(false);
            }


        }

        @Override
        public void beforeTextChanged(EditText editText, CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(EditText editText, CharSequence s, int start, int before, int count) {


        }
    };


    private void readIntent() {
        taskRunner = new TaskScheduler();

        Intent intent = this.getIntent();

        if (intent != null) {
            devSN = intent.getStringExtra("devSN");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encryption_step_password);

        readIntent();

        initViews();

    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.title_back);
        backIcon.setOnClickListener(this);

        newPwdEdit = (ClearPasswordEditText) findViewById(R.id.et_input_psw);
        newPwdEdit.setCopyAble(true);
        // Both fields get the same CharacterFilter and a 32-character LengthFilter, so they accept
        // the same input.
        newPwdEdit.setFilters(new InputFilter[]{new CharacterFilter(), new InputFilter.LengthFilter(32)});
        newPwdEdit.setTextChangeListener(textChangeListener);
        newPwdEdit.requestFocus();

        confirmPwdEdit = (ClearPasswordEditText) findViewById(R.id.et_input_psw_again);
        confirmPwdEdit.setCopyAble(true);
        confirmPwdEdit.setFilters(new InputFilter[]{new CharacterFilter(), new InputFilter.LengthFilter(32)});
        confirmPwdEdit.setTextChangeListener(textChangeListener);

        confirmBtn = (Button) findViewById(R.id.encryption_confirm);
        confirmBtn.setOnClickListener(this);


    }

    /**
     * Returns true only when neither field is empty. Untrimmed text counts here, so a field
     * holding only spaces still counts as filled even though getNewPwd trims the spaces away.
     */
    private boolean isInputValid() {
        return !TextUtils.isEmpty(newPwdEdit.getText().toString()) && !TextUtils.isEmpty(confirmPwdEdit.getText().toString());

    }

    /**
     * Compares the trimmed passwords with PasswordValidator and shows one message for each failed
     * rule. Codes 59999, 60002 and 60003 share the length message, 60001 gets the mismatch
     * message, and any other code passes. A password equal to devSN also fails; its message
     * follows any earlier one, so two messages can appear one after the other.
     */
    private boolean checkPwdRule() {
        boolean checkRight = true;
        String pwd = getNewPwd();
        switch (PasswordValidator.checkPasswords(pwd, getConfirmPwd())) {
            default:
                break;
            case 59999:
            case 60002:
            case 60003:
                checkRight = false;
                onSpeedChanged(R.string.device_password_rule_length);
                break;
            case 60001:
                checkRight = false;
                onSpeedChanged(R.string.common_msg_pwd_modify_dif_pwd);
                break;
        }
        if (pwd.equals(devSN)) {
            onSpeedChanged(R.string.device_modify_password_rule_no_sn);
            checkRight = false;
        }
        return checkRight;
    }

    public String getNewPwd() {
        return newPwdEdit.getText().toString().trim();
    }

    public String getConfirmPwd() {
        return confirmPwdEdit.getText().toString().trim();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.encryption_confirm:
                // The key is sent only when every local check passes; the progress shown here is
                // dismissed in resultAction.
                if (checkPwdRule()) {
                    showProgress(R.string.common_msg_wait, false);
                    taskRunner.runOnExecutorWithAction(resultAction, setPwdTask);
                }
                break;
        }

    }


    /**
     * Receives the code that setPwdTask emits, and 20000 is the only success value. For example, a
     * parsed 20000 shows the success message, sets result 163 with success=success and finishes.
     * Any other value, including the initial 0, only shows the failure message and leaves the
     * screen open.
     */
    Action1<Integer> resultAction = new Action1<Integer>() {
        @Override
        public void call(Integer integer) {
            dismissProgress();
            int result = integer.intValue();
            if (result == 20000) {
                onSpeedChanged(R.string.common_msg_pwd_modify_success);
                Intent intent = new Intent();
                intent.putExtra("success", "success");
                // EncryptionForgetPwdActivity looks for this result code 163 and the success extra
                // before passing the result on.
                setResult(163,intent);
                finish();
            } else {
                onSpeedChanged(R.string.common_msg_pwd_modify_faild);
            }

        }
    };

    Observable.OnSubscribe setPwdTask = new Observable.OnSubscribe() {
        @Override
        public void call(Object o) {

            Subscriber<? super Integer> subscriber = (Subscriber<? super Integer>) o;
            // Starts at 0 and is replaced by the value that JsonUtil.parseJSONToResult extracts
            // from the API's reply.
            int resultCode = 0;

            String result = Easy4IpComponentApi.instance().SetRecordCryptKey(devSN, getNewPwd());

            resultCode = JsonUtil.parseJSONToResult(result);

            //设置成功后，把新密码替换掉原来的设备密码
            if(resultCode==20000){

                // The local copy is updated only when the account's cloud password and the new
                // password are both non-empty; otherwise the device record keeps its old value.
                String cloudPwd=AppSession.getCloudProvider().getCloudPwd();
                if(cloudPwd==null||cloudPwd.length()==0){

                }
                else {
                    if(getNewPwd()==null||getNewPwd().length()==0){

                    }
                    else {
                        //把新密码保存到本地设备记录
                        DeviceDao devDao = DeviceDao.getInstance(EncryptionConfirmPwdActivity.this, AppSession.getUserProvider().getUsername(3));
                        DeviceEntity device = devDao.getDeviceBySN(devSN);
                        device.setCloudFreePwd(getNewPwd());
                        devDao.updateDevice(device);
                    }
                }

            }


            // The code is emitted once, whether it means success or failure; resultAction decides
            // what to show.
            subscriber.onNext(resultCode);
        }
    };


}
