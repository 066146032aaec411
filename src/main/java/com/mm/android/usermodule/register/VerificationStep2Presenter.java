package com.mm.android.usermodule.register;

import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.view.BaseView;
import com.mm.android.usermodule.status.StatusCodes;
import com.mm.android.usermodule.widget.ValidEditTextView;

/**
 * The views of the second verification step: where the code went, the code input with its
 * resend button, and an error line. This one finishes a phone registration; EmailReset a
 * password reset by email.
 */
public class VerificationStep2Presenter extends BaseView {
    private TextView tipText;
    private ValidEditTextView codeInput;
    private TextView errorText;
    private TextView submitButton;

    /** As step 1 (VerificationPresenter.getClassByType): types with the email flag reset a password by email. */
    public static Class<? extends VerificationStep2Presenter> getClassByType(int type) {
        return StatusCodes.getFlagBits(type) != 0 ? EmailReset.class : VerificationStep2Presenter.class;
    }

    public static class EmailReset extends VerificationStep2Presenter {
        @Override
        public AccountVerification.VerifyType getAccountType() {
            return AccountVerification.VerifyType.Email;
        }

        @Override
        public AccountVerification.AccountAction getSceneType() {
            return AccountVerification.AccountAction.ResetPassword;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_module_user_verification_step_2_fragment;
    }

    @Override
    public void initView() {
        super.initView();
        tipText = (TextView) findView(R.id.user_verification_tip);
        codeInput = (ValidEditTextView) findView(R.id.user_verification_valid_code);
        errorText = (TextView) findView(R.id.user_verification_error);
        submitButton = (TextView) findView(R.id.submit_button);
        setSubmitEnabled(false);
    }

    public AccountVerification.VerifyType getAccountType() {
        return AccountVerification.VerifyType.Phone;
    }

    public AccountVerification.AccountAction getSceneType() {
        return AccountVerification.AccountAction.Register;
    }

    public void setTipText(String tip) {
        tipText.setText(tip);
    }

    public void setErrorTip(String error) {
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
    }

    public void setValidCodeListener(ValidEditTextView.OnRequestValidCodeListener listener) {
        codeInput.setOnRequestValidCodeListener(listener);
    }

    public void addValidCodeTextWatcher(TextWatcher watcher) {
        codeInput.addTextChangedListener(watcher);
    }

    public String getValidCode() {
        return codeInput.getText();
    }

    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    /** A new code is on its way: the resend button waits a minute. */
    public void onValidCodeSent() {
        errorText.setVisibility(View.GONE);
        codeInput.startCountDown(60);
    }

    /** The verification is done: no more resending. */
    public void onVerificationFinished() {
        codeInput.clear();
        setSubmitEnabled(false);
    }
}
