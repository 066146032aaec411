/*
 * Runs the second verification step. It takes the AccountVerification built in step 1 from its
 * arguments and shows where the code was sent. Submit is enabled only while the code field holds
 * non-blank text. Submit stores the code, then registers, passing the country code, or resets the
 * password, depending on the presenter's scene type. A resend goes through requestValidCode with
 * the same object. Success finishes the activity with RESULT_OK and the object. Failures are
 * routed by error code to an inline tip, an account-exists dialog, or a toast.
 */
package com.mm.android.usermodule.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.error.ErrorMessageHelper;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.messaging.MessageHandler;
import com.mm.android.usermodule.widget.ErrorDialogs;
import com.mm.android.usermodule.widget.ValidEditTextView;

public class UserVerificationStep2Fragment extends FragmentPresenter<VerificationStep2Presenter> implements View.OnClickListener, ValidEditTextView.OnRequestValidCodeListener {
    /**
     * Filled in initViews and shared by submit, the register, reset and resend requests, and
     * finishWithResult. It stays null when the argument is missing.
     */
    public AccountVerification accountInfo;

    private void handleError(ErrorInfo errorInfo) {
        int i = errorInfo.code;
        // These three codes are shown inline through the presenter's error tip rather than as a
        // toast.
        if (i == 23020 || i == 23021 || i == 23022) {
            presenter.setErrorTip(ErrorMessageHelper.getErrorMessage(errorInfo, getActivity()));
        } else if (i == 23002 || (i == 23003 && presenter.getSceneType() == AccountVerification.AccountAction.Register)) {
            showAccountExistsDialog();
        } else {
            showToast(ErrorMessageHelper.getErrorMessage(errorInfo, getActivity()));
        }
    }

    public static Fragment newInstance() {
        return new UserVerificationStep2Fragment();
    }

    private void goToLogin() {
        ARouter.getInstance().build("/UserModule/activity/UserLoginActivity").greenChannel().navigation(getActivity().getApplicationContext());
        getActivity().finish();
    }

    private void registerAccount() {
        this.accountInfo.setValidCode(presenter.getValidCode());
        showProgressDialog(R.layout.user_module_common_progressdialog_layout);
        // The country code comes from the arguments set by step 1 and defaults to "" when absent.
        AppSession.getAccountProvider().register(this.accountInfo, getArguments().getString("USER_VERIFICATION_PARAMETER_COUNTRYS", ""), new MessageHandler() {
            @Override // com.mm.android.usermodule.messaging.MessageHandler
            public void onHandleMessage(Message msg) {
                // Same detached-fragment guard as step 1, so late replies do nothing once the
                // screen is gone.
                if (UserVerificationStep2Fragment.this.isAdded()) {
                    if (UserVerificationStep2Fragment.this.getActivity() != null) {
                        UserVerificationStep2Fragment.this.dismissProgressDialog();
                        if (msg.what == 1) {
                            UserVerificationStep2Fragment.this.showToast(R.string.user_register_register_success);
                            UserVerificationStep2Fragment.this.finishWithResult();
                            return;
                        }
                        UserVerificationStep2Fragment.this.handleError((ErrorInfo) msg.obj);
                    }
                }
            }
        });
    }

    private void resetPassword() {
        this.accountInfo.setValidCode(presenter.getValidCode());
        showProgressDialog(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountProvider().resetPassword(this.accountInfo, new MessageHandler() {
            @Override // com.mm.android.usermodule.messaging.MessageHandler
            public void onHandleMessage(Message msg) {
                if (UserVerificationStep2Fragment.this.isAdded()) {
                    if (UserVerificationStep2Fragment.this.getActivity() != null) {
                        UserVerificationStep2Fragment.this.dismissProgressDialog();
                        if (msg.what == 1) {
                            UserVerificationStep2Fragment.this.showToast(R.string.user_forget_pwd_forget_pwd_success);
                            UserVerificationStep2Fragment.this.finishWithResult();
                            return;
                        }
                        UserVerificationStep2Fragment.this.handleError((ErrorInfo) msg.obj);
                    }
                }
            }
        });
    }

    /**
     * The presenter is notified first. The result then carries accountInfo under the same key step
     * 1 used, for the caller of UserVerificationActivity.startVerification.
     */
    private void finishWithResult() {
        presenter.onVerificationFinished();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_VERIFICATION_PARAMETER", this.accountInfo);
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void showAccountExistsDialog() {
        int titleId;
        if (presenter.getAccountType() == AccountVerification.VerifyType.Phone) {
            titleId = R.string.user_register_register_failed_for_exist_phone;
        } else {
            titleId = R.string.user_register_register_failed_for_exist_email;
        }
        // The positive button only finishes the activity. setResult is not called here, so the
        // caller gets the default canceled result.
        new LCAlertDialog.Builder(getActivity()).setMessage(titleId).setNegativeButton(R.string.common_button_cancel, null).setPositiveButton(R.string.user_register_register_failed_and_login_now, new LCAlertDialog.OnClickListener() {
            @Override // com.mm.android.mobilecommon.dialog.LCAlertDialog.OnClickListener
            public void onClick(LCAlertDialog dialog, int which, boolean isChecked) {
                UserVerificationStep2Fragment.this.getActivity().finish();
            }
        }).create().show(getActivity().getSupportFragmentManager(), null);
    }

    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    @Override // com.mm.android.usermodule.base.presenter.FragmentPresenter
    protected void initViews() {
        // Returns early when step 1 passed no object, which leaves the tip unset and accountInfo
        // null.
        this.accountInfo = (AccountVerification) getArguments().getSerializable("USER_VERIFICATION_PARAMETER");
        if (this.accountInfo == null) {
            return;
        }
        // Phone and email accounts are formatted through AccountUtils into the sent-to message.
        // Any other type shows the raw account string.
        String tip = this.accountInfo.getAccount();
        if (this.accountInfo.getVerifyType() == AccountVerification.VerifyType.Phone) {
            tip = getResources().getString(R.string.user_verify_valid_code_valid_code_sent_to_phone_number, AccountUtils.formatPhone(tip));
        } else if (this.accountInfo.getVerifyType() == AccountVerification.VerifyType.Email) {
            tip = getResources().getString(R.string.user_verify_valid_code_valid_code_sent_to_email_address, AccountUtils.formatEmail(tip));
        }
        presenter.setTipText(tip);
    }

    @Override // com.mm.android.usermodule.base.presenter.FragmentPresenter
    protected void initListeners() {
        presenter.setOnClickListener(this, R.id.submit_button, R.id.title_back, R.id.back_to_login);
        presenter.setValidCodeListener(this);
        presenter.addValidCodeTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps whitespace-only input from enabling submit: "  " trims to length
                // 0, so the button stays disabled.
                UserVerificationStep2Fragment.this.presenter.setSubmitEnabled(s.toString().trim().length() != 0);
            }
        });
    }

    @Override // com.mm.android.usermodule.base.presenter.FragmentPresenter
    protected Class<? extends VerificationStep2Presenter> getPresenterClass() {
        return VerificationStep2Presenter.getClassByType(getArguments().getInt("USER_VERIFICATION_TYPE", 0));
    }

    @Override // com.mm.android.usermodule.widget.ValidEditTextView.OnRequestValidCodeListener
    public void requestValidCode() {
        showProgressDialog(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountProvider().getValidCode(this.accountInfo, new MessageHandler() {
            @Override // com.mm.android.usermodule.messaging.MessageHandler
            public void onHandleMessage(Message msg) {
                if (UserVerificationStep2Fragment.this.isAdded()) {
                    if (UserVerificationStep2Fragment.this.getActivity() != null) {
                        UserVerificationStep2Fragment.this.dismissProgressDialog();
                        if (msg.what == 1) {
                            UserVerificationStep2Fragment.this.presenter.onValidCodeSent();
                            return;
                        }
                        ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                        // Same 2026 dialog rule as step 1. The return skips the generic toast.
                        if (errorInfo.code == 2026) {
                            ErrorDialogs.show(UserVerificationStep2Fragment.this.getActivity(), UserVerificationStep2Fragment.this.presenter.getAccountType() == AccountVerification.VerifyType.Phone ? "GetValidCodeToPhone" : "GetValidCodeToEmail");
                            return;
                        }
                        UserVerificationStep2Fragment.this.showToast(ErrorMessageHelper.getErrorMessage(errorInfo, UserVerificationStep2Fragment.this.getActivity()));
                    }
                }
            }
        });
    }

    public void submit() {
        // The code is stored before branching. A scene type other than Register or ResetPassword
        // sends no request.
        this.accountInfo.setValidCode(presenter.getValidCode());
        if (presenter.getSceneType() == AccountVerification.AccountAction.Register) {
            registerAccount();
        } else if (presenter.getSceneType() == AccountVerification.AccountAction.ResetPassword) {
            resetPassword();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_button) {
            submit();
        } else if (id == R.id.title_back) {
            goBack();
        } else if (id == R.id.back_to_login) {
            goToLogin();
        }
    }
}
