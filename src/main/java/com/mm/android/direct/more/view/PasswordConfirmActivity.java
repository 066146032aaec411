/*
 * Collects a new protection password twice and, when both entries match, hands it to the presenter
 * to encrypt and store before closing with RESULT_OK. initListener creates the presenter, and
 * initPresenter wires the title bar, both password fields and their text watchers. After every
 * edit, updateConfirmButton enables or dims the title confirm text. savePassword is reached from
 * that text or from the hidden button and checks the fields in a fixed order. Back, whether from
 * the title image or the key, ends with RESULT_CANCELED.
 */
package com.mm.android.direct.more.view;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.more.contract.PasswordContract;
import com.mm.android.direct.more.e.SettingsPresenter;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;
import com.mm.android.mobilecommon.utils.RegexInputFilter;

public class PasswordConfirmActivity<T extends PasswordContract.Presenter> extends BaseMvpActivity<T> implements View.OnClickListener,PasswordContract.View {

    /**
     * Created in initListener. savePassword uses it for encryptValue and the two setters, so it
     * must exist before any confirm click.
     */
    protected PasswordContract.Presenter presenter;
    private Button confirmButton;
    private PasswordEditTextEasy4Ip confirmPasswordEdit, newPasswordEdit;
    private TextView titleRightText;


    @Override
    protected void initView() {
        setContentView(R.layout.pwd_setting_step2);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        presenter = new SettingsPresenter<>(this);
    }

    /**
     * Despite its name, this does the view wiring: it finds the title widgets and both fields,
     * installs filters and watchers, and routes title and button clicks to onClick.
     */
    @Override
    protected void initPresenter() {

        ImageView imageView = (ImageView) findViewById(R.id.title_left_image);
        imageView.setBackgroundResource(R.drawable.title_back_btn_s);
        imageView.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title_center);
        textView.setText(R.string.local_cfg_pwd_protect);
        titleRightText = (TextView) findViewById(R.id.title_right_text);
        titleRightText.setText(R.string.common_confirm);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.password_confirm);
        newPasswordEdit = (PasswordEditTextEasy4Ip) findViewById(R.id.new_password_edit);
        confirmPasswordEdit = (PasswordEditTextEasy4Ip) findViewById(R.id.password_confirm_edit);
        // setFilters replaces the whole filter array, so each field ends up with only this one
        // RegexInputFilter and loses any filters set by the layout.
        newPasswordEdit.setFilters(new InputFilter[]{new RegexInputFilter(" ")});
        confirmPasswordEdit.setFilters(new InputFilter[]{new RegexInputFilter(" ")});
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluates the confirm state after every change to the new-password field; the
                // confirm field below does the same.
                updateConfirmButton();
            }
        });
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateConfirmButton();
            }
        });
        confirmButton.setOnClickListener(this);
        // The button stays wired to onClick but is hidden, so the title confirm text is the
        // visible way to save.
        confirmButton.setVisibility(View.GONE);
    }

    /**
     * Enables the title confirm text at full opacity only when both fields hold something besides
     * whitespace; otherwise it is disabled at alpha 0.5. For example, new "abc" with confirm "  "
     * trims to length 0, so the text is dimmed.
     */
    protected void updateConfirmButton(){
        if(newPasswordEdit.getText().toString().trim().length() > 0
                && confirmPasswordEdit.getText().toString().trim().length() > 0){
            titleRightText.setEnabled(true);
            titleRightText.setAlpha(1.0f);
        } else {
            titleRightText.setEnabled(false);
            titleRightText.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                cancelAndExit();
                break;
            case R.id.title_right_text:
            // The title text and the hidden button share one save path.
            case R.id.password_confirm:
                savePassword();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: the new field is non-blank, then the confirm field is non-blank, then
     * the two match exactly. The first failure shows a toast and focuses the field to correct.
     */
    private void savePassword() {
        if (newPasswordEdit.getText().toString().trim().length() > 0) {
            if (confirmPasswordEdit.getText().toString().trim().length() > 0) {
                // The match uses the untrimmed text, so "abc" and "abc " count as different even
                // though both passed the blank checks.
                if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    confirmPasswordEdit.requestFocus();
                    showToastResId(R.string.common_msg_pwd_modify_dif_pwd);
                } else {
                    // If encryption returns null, nothing is stored, yet the screen still closes
                    // with RESULT_OK.
                    String encryptedPassword = presenter.encryptValue(confirmPasswordEdit.getText().toString());
                    if (encryptedPassword != null) {
                        // The setting screen, on RESULT_OK for its request 140, calls
                        // initPresenter, which rereads a string and a boolean through its
                        // presenter's getters.
                        presenter.setStringValue(encryptedPassword);
                        presenter.setBooleanValue(true);
                    }
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
                }
            } else {
                showToastResId(R.string.RC_account_enter_password);
                confirmPasswordEdit.requestFocus();
            }
        } else {
            showToastResId(R.string.RC_account_enter_password);
            newPasswordEdit.requestFocus();
        }
    }

    /**
     * RESULT_CANCELED makes the setting screen reapply its current protection type rather than
     * turning protection on. The same back animation as a successful save is played.
     */
    private void cancelAndExit() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and handled like the title back image; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
