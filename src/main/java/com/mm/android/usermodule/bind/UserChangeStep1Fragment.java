/*
 * Collects a phone number or email address as the first step of the account flow and asks the
 * account provider to send a verification code to it. In onAttach the fragment splits the
 * "USER_VERIFICATION_TYPE" argument into a phone/email flag and a code. That code picks the title,
 * whether the policy checkbox shows, and which AccountAction is sent. Text watchers and the
 * checkbox click keep the submit button enabled only while the input is valid and, if the checkbox
 * is visible, checked. On a successful send it slides in UserChangeStep2Fragment with the
 * AccountVerification added to a copy of its own arguments. On failure it shows a dialog for error
 * 2026 and a toast for any other error.
 */
package com.mm.android.usermodule.bind;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.entity.account.AccountVerification.AccountAction;
import com.mm.android.mobilecommon.entity.account.AccountVerification.VerifyType;
import com.mm.android.mobilecommon.error.ErrorMessageHelper;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.status.StatusCodes;
import com.mm.android.usermodule.messaging.MessageHandler;
import com.mm.android.usermodule.widget.ErrorDialogs;

public class UserChangeStep1Fragment extends FragmentPresenter<UserChangeStep1View> implements View.OnClickListener, CommonTitle.OnTitleClickListener {
    /**
     * Set in onAttach; Phone when the flag bits are 0, otherwise Email.
     */
    private VerifyType accountType;
    /**
     * Code bits of the launch type: 2 and 3 show the policy checkbox, 5 is an account change and 7
     * is an export.
     */
    private int verificationType;

    /**
     * The arguments are copied, so this fragment's own bundle stays unchanged when the user comes
     * back to it.
     */
    private void proceedToStep2(AccountVerification accountUserChange) {
        DensityUtils.hideKeyboard(getActivity());
        final Bundle arguments = new Bundle(getArguments());
        // In a change (code 5), "USER_VERIFICATION_PARAMETER" already holds the current account
        // given by the caller, so the new one goes under a separate key and both reach step 2.
        arguments.putSerializable(verificationType == 5 ? "USER_VERIFICATION_PARAMETER_NEW" : "USER_VERIFICATION_PARAMETER", accountUserChange);
        Fragment fragment = UserChangeStep2Fragment.newInstance();
        fragment.setArguments(arguments);
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.user_module_slide_in_right,
                        R.anim.user_module_slide_out_left,
                        R.anim.user_module_slide_left_back_in,
                        R.anim.user_module_slide_right_back_out)
                .hide(this).add(R.id.comment, fragment).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public static Fragment newInstance() {
        return new UserChangeStep1Fragment();
    }

    private void setupPhoneInput() {
        userView.setTitle(R.string.user_account_info_bind_phone_number);
        userView.setCountryTipVisible(true);
        userView.setUsernameHint(R.string.user_register_or_forget_pwd_please_input_phone);
        userView.addPhoneTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean canSubmit = isPhoneValid();
                
                // When the checkbox is hidden, only the number's validity decides the submit
                // state.
                if (userView.isProtocolVisible()) {
                    canSubmit = canSubmit && isProtocolChecked();
                }
                userView.setSubmitEnabled(canSubmit);
            }
        });
        userView.setIconResource(R.drawable.user_module_icon_login_account_w);
    }

    private void setupEmailInput() {
        userView.setTitle(R.string.user_account_info_bind_email_address);
        userView.setCountryTipVisible(false);
        userView.setUsernameHint(R.string.user_register_or_forget_pwd_please_input_email);
        userView.addAccountTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean canSubmit = isEmailValid();
                
                if (userView.isProtocolVisible()){
                    canSubmit = canSubmit && isProtocolChecked();
                }
                userView.setSubmitEnabled(canSubmit);
            }
        });
        userView.setIconResource(R.drawable.user_module_icon_login_account_w);
    }

    /**
     * Used only for a change: it blocks a request for the account already held and shows a toast
     * matching phone or email. A true result makes submit return before any request is sent.
     */
    private boolean isSameAccount() {
        if (verificationType == 5) {
            Bundle arguments = getArguments();
            if (arguments == null) {
                return false;
            }
            AccountVerification accountChange = (AccountVerification) arguments.getSerializable("USER_VERIFICATION_PARAMETER");
            if (accountChange.getAccount().equals(userView.getUsername())) {
                if (accountType == VerifyType.Phone) {
                    showToastResource(R.string.user_account_info_the_same_phone_number);
                } else if (accountType == VerifyType.Email) {
                    showToastResource(R.string.user_account_info_the_same_email_address);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reads accountType and verificationType, so onAttach must already have set them.
     */
    @Override
    protected void initViews() {
        userView.setSubmitEnabled(false);
        userView.setProtocolVisible(verificationType == 3 || verificationType == 2);
        if (accountType == VerifyType.Phone) {
            setupPhoneInput();
        } else {
            setupEmailInput();
        }
        // These calls come after the phone/email setup so their title replaces the bind title it
        // set; code 7 also renames the submit button.
        if (verificationType == 5) {
            userView.setTitle(R.string.user_account_info_change_account);
            userView.setProtocolVisible(false);
        } else if (verificationType == 7) {
            userView.setTitle(R.string.user_account_apply_export);
            userView.setSubmitText(R.string.common_button_next_step);
        }

        userView.setProtocolText(getResources().getString(R.string.user_register_service_policy),
                getResources().getString(R.string.user_register_privacy_policy),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        AppSession.getAppProvider().goUserPolicy(getActivity());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.user_module_text_blue));
                    }
                },

                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        AppSession.getAppProvider().goPrivacyPolicy(getActivity());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.user_module_text_blue));
                    }
                });
    }

    /**
     * The left title button behaves like the activity's back press: it pops back to an earlier
     * step, or finishes when this is the only one.
     */
    @Override
    public void onTitleClick(int titleItem) {
        switch (titleItem) {
            case CommonTitle.ID_LEFT:
                DensityUtils.hideKeyboard(getActivity());
                FragmentManager manager = getFragmentManager();
                if (manager.getBackStackEntryCount() > 1) {
                    manager.popBackStack();
                } else {
                    getActivity().finish();
                }
                break;

        }
    }

    @Override
    protected void setClickListeners() {
        super.setClickListeners();
        userView.setOnClickListener(this,
                R.id.submit_button,
                R.id.protocol);
        userView.setOnTitleClickListener(this);
    }

    @Override
    protected Class<UserChangeStep1View> getPresenterClass() {
        return UserChangeStep1View.class;
    }

    public boolean isEmailValid() {
        return AccountUtils.isEmail(userView.getUsername());
    }

    public boolean isPhoneValid() {
        // Only the length is checked: 10 characters keep submit disabled, and 11 or more enable it
        // whatever the characters are.
        return userView.getUsername().length() >= 11;
    }

    public boolean isProtocolChecked() {
        return userView.isProtocolChecked();
    }

    public void submit() {
        if (isSameAccount()) {
            return;
        }

        final AccountVerification accountVerification = new AccountVerification();
        accountVerification.setVerifyType(accountType);
        // Codes 5 and 7 map to ChangeAccount and ExportAccountInfo; every other code, including 2,
        // 3, 4, 6 and 8, sends BindAccount.
        AccountAction action = AccountVerification.AccountAction.BindAccount;
        if (verificationType == 5) {
            action = AccountVerification.AccountAction.ChangeAccount;
        } else if (verificationType == 7) {
            action = AccountVerification.AccountAction.ExportAccountInfo;
        }
        accountVerification.setAction(action);

        accountVerification.setAccount(userView.getUsername());
        showProgressView(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountProvider().sendVerificationCode(accountVerification, new MessageHandler() {

            @Override
            public void onHandleMessage(Message message) {
                // The reply arrives asynchronously and may come after the fragment is detached,
                // when getActivity() and fragment transactions are not usable.
                if (!isAdded()) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }


                dismissProgressDialog();
                // A what of 1 is treated as success; any other value is expected to carry an
                // ErrorInfo in obj.
                if (message.what == 1) {
                    proceedToStep2(accountVerification);

                } else {
                    ErrorInfo error = (ErrorInfo) message.obj;
                    // Error 2026 gets a dialog chosen by account type rather than the generic
                    // error text.
                    if (error.code == 2026) {
                        ErrorDialogs.show(getActivity(), accountType
                                == VerifyType.Phone ? "GetValidCodeToPhone" : "GetValidCodeToEmail");

                    } else {
                        showMessageToast(ErrorMessageHelper.getErrorMessage(error, getActivity()));

                    }
                }

            }
        });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Arguments are read here, so the activity must call setArguments before adding the
        // fragment.
        int param = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        accountType = StatusCodes.getFlagBits(param) == 0 ? VerifyType.Phone : VerifyType.Email;
        verificationType = StatusCodes.getCodeBits(param);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.submit_button) {
            submit();

        } else if (id == R.id.protocol) {
            // Toggling the checkbox does not fire the text watchers, so the same submit rule they
            // use is recomputed here after the toggle.
            userView.toggleProtocol();

            boolean canSubmit;
            if (accountType == VerifyType.Phone) {
                canSubmit = isPhoneValid();
                
                if (userView.isProtocolVisible()){
                    canSubmit = canSubmit && isProtocolChecked();
                }
            } else {
                canSubmit = isEmailValid();
                
                if (userView.isProtocolVisible()) {
                    canSubmit = canSubmit && isProtocolChecked();
                }
            }
            userView.setSubmitEnabled(canSubmit);
        }
    }

}
