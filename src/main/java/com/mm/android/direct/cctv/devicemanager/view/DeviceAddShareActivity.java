/*
 * Collects one line of text in a password-style field shown in plain mode and hands it to the
 * share presenter. The save button starts disabled and dimmed. afterTextChanged enables it only
 * while the trimmed input is non-empty. The presenter reads the intent in initPresenter, receives
 * the text on save, and can end the screen through close.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.devicemanager.contract.ShareDeviceContract;
import com.mm.android.direct.cctv.devicemanager.presenter2.ShareDevicePresenter;
import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

public class DeviceAddShareActivity<T extends ShareDeviceContract.Presenter> extends BaseMvpActivity<T> implements TextWatcher, View.OnClickListener, ShareDeviceContract.View {
    private PasswordEditTextEasy4Ip passwordEdit;
    private TextView rightButton;

    @Override
    protected void initView() {
        setContentView(R.layout.device_function_add_share);
    }

    @Override
    protected void initData() {
        ((ImageView) findViewById(R.id.title_left_image)).setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.title_right_text);
        rightButton.setOnClickListener(this);
        // The button starts disabled because the field starts empty. Alpha 0.5 is the dimmed look,
        // and 1.0 marks it as usable.
        rightButton.setEnabled(false);
        rightButton.setAlpha(0.5f);

        passwordEdit = (PasswordEditTextEasy4Ip) findViewById(R.id.device_function_add_share_edittext);
        // Input is capped at 64 characters. setIsPassWordMode(false) keeps the typed text visible.
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        passwordEdit.setHint(getResources().getString(R.string.device_function_add_share_hint));
        passwordEdit.addTextChangedListener(this);
        passwordEdit.setIsPassWordMode(false);
    }

    @Override
    protected void initListener() {
        presenter = (T) new ShareDevicePresenter<>(this);
    }

    @Override
    protected void initPresenter() {
        presenter.readIntent(getIntent());
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check uses trimmed text, so input made only of spaces keeps the button disabled. For
        // example, "  " trims to length 0 and the button stays at alpha 0.5.
        if (passwordEdit.getText().toString().trim().length() != 0) {
            rightButton.setEnabled(true);
            rightButton.setAlpha(1.0f);
        } else {
            rightButton.setEnabled(false);
            rightButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_right_text:
                // The text is trimmed in the same way as in the enable check. The activity itself
                // is passed to the presenter as the second argument.
                presenter.share(passwordEdit.getText().toString().trim(), this);
                break;
        }
    }
}
