/*
 * Sets up the shared verification screen for a password reset by email. It fixes the account type
 * to Email and the action to ResetPassword, and hides the country and protocol rows. Submit stays
 * disabled until both the account and password fields hold text.
 */
package com.mm.android.usermodule.register;

import android.text.Editable;

import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.R;

public class EmailResetPasswordFragment extends VerificationPresenter {
    /**
     * One watcher is attached to both fields. An edit in either one rechecks both, so the button
     * follows their combined state.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            EmailResetPasswordFragment.this.setSubmitEnabled(EmailResetPasswordFragment.this.isAccountFilled() && EmailResetPasswordFragment.this.isPasswordFilled());
        }
    };

    @Override // com.mm.android.usermodule.register.VerificationPresenter
    public AccountVerification.VerifyType getAccountType() {
        return AccountVerification.VerifyType.Email;
    }

    @Override // com.mm.android.usermodule.register.VerificationPresenter
    public AccountVerification.AccountAction getSceneType() {
        return AccountVerification.AccountAction.ResetPassword;
    }

    @Override // com.mm.android.usermodule.register.VerificationPresenter
    public void initViews() {
        setTitleText(R.string.user_forget_pwd_forget_pwd);
        setCountryVisible(false);
        // Switching to phone is offered unless getAppType() returns 1, the same value
        // UserVerificationActivity stores as isChinaRegion.
        setChangeMethodVisible(AppSession.getAppProvider().getAppType() != 1);
        setProtocolVisible(false);
        setAccountHint(R.string.user_register_or_forget_pwd_please_input_email);
        setChangeMethodText(R.string.user_forget_pwd_get_password_by_phone);
        setAccountIcon(R.drawable.user_module_icon_account_email);
        addAccountTextWatcher(this.textWatcher);
        addPasswordTextWatcher(this.textWatcher);
        // Needed because the watcher fires only on text changes, not for the initial empty fields.
        setSubmitEnabled(false);
    }
}
