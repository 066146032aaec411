/*
 * Runs the code-entry step of an account flow: bind, unbind, verify phone, change account, export
 * info or cancel account. onAttach runs first and unpacks the USER_VERIFICATION_TYPE argument with
 * StatusCodes into a channel (phone when 0, email otherwise) and an operation code, and it chooses
 * which AccountVerification from the arguments to use. initData then sets the title, tip and
 * button text from those fields. submit sends the entered code through the AccountManager call
 * that matches the operation code. Each reply comes back to a MessageHandler that hides the
 * progress dialog and either finishes the activity with RESULT_OK, moves on to the next step, or
 * shows the error inline, as a toast or in a dialog. requestValidCode resends the code with the
 * same parameter.
 */
package com.mm.android.usermodule.bind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;

import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.entity.account.CancelResult;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.error.ErrorMessageHelper;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.messaging.MessageHandler;
import com.mm.android.usermodule.status.StatusCodes;
import com.mm.android.usermodule.widget.ErrorDialogs;
import com.mm.android.usermodule.widget.ValidEditTextView;

import org.greenrobot.eventbus.EventBus;

public class UserChangeStep2Fragment extends FragmentPresenter<UserChangeStep2View> implements View.OnClickListener,
        CommonTitle.OnTitleClickListener, ValidEditTextView.OnRequestValidCodeListener {

    /**
     * Every AccountManager call in this class receives this object. For operation 5 it comes from
     * USER_VERIFICATION_PARAMETER_NEW; for every other operation it comes from
     * USER_VERIFICATION_PARAMETER.
     */
    private AccountVerification verificationParameter;
    /**
     * Flag bits of the packed type argument. goToStep1 reuses them when it builds the next step's
     * type.
     */
    private int channel;
    /**
     * Set in onAttach from whether the account type is 1. Only goToStep1 reads it.
     */
    private boolean isMobileUser;
    /**
     * Code bits of the packed argument. They choose the title, the submit action and the button
     * text. goToStep1 has a local variable with the same name that hides this field.
     */
    private int verificationType;
    private AccountVerification.VerifyType verificationMethod;

    public static Fragment newInstance() {
        return new UserChangeStep2Fragment();
    }

    @SuppressLint("StringFormatInvalid")
    private void showPhoneVerifyTip() {
        // initData hides the tip before calling this, so among phone cases only operation 6 shows
        // it.
        view.setTitle(getPhoneTitleRes());
        view.setTipText(getResources().getString(R.string.user_verify_valid_code_valid_code_sent_to_phone_number,
                AccountUtils.formatPhone(verificationParameter.getAccount())));
        if (verificationType == 6) {
            view.setTipVisible(true);
        }
    }

    @StringRes
    private int getPhoneTitleRes() {
        // Operations 2 and 3, and any unlisted code, fall back to the bind-phone title. Operation
        // 5 gets the change-account title, and 4 and 6 get the verify title.
        switch (verificationType) {
            case 2:
            case 3:
                return R.string.user_account_info_bind_phone_number;
            case 5:
                return R.string.user_account_info_change_account;
            case 4:
            case 6:
                return R.string.user_account_info_verify_phone_number;
            default:
                return R.string.user_account_info_bind_phone_number;
        }
    }

    private void showEmailVerifyTip() {
        view.setTitle(getEmailTitleRes());
        view.setTipText(getResources().getString(R.string.user_verify_valid_code_valid_code_sent_to_email_address,
                AccountUtils.formatEmail(verificationParameter.getAccount())));
    }

    @StringRes
    private int getEmailTitleRes() {
        // The email variant adds operation 8 (cancellation) and operation 7 (export), which have
        // no phone title.
        switch (verificationType) {
            case 2:
            case 3:
                return R.string.user_account_info_bind_email_address;
            case 4:
            case 6:
                return R.string.user_account_info_verify_email_address;
            case 5:
                return R.string.user_account_info_change_account;
            case 8:
                return R.string.user_account_cancellation;
            case 7:
                return R.string.user_account_apply_export;
            default:
                return R.string.user_account_info_bind_email_address;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // Stores the entered code on the shared parameter through setPhone before dispatch, so the
        // chosen request carries it. Operation 3 and any code not listed below send nothing and
        // show no progress.
        String code = view.getCode();
        verificationParameter.setPhone(code);
        if (verificationType == 2) {
            bindAccount();
        } else if (verificationType == 3) {
            doNothing();
        } else if (verificationType == 4) {
            unbindAccount();
        } else if (verificationType == 6) {
            verifyPhone();
        } else if (verificationType == 5) {
            changeAccount();
        } else if (verificationType == 8) {
            cancelAccount();
        } else if (verificationType == 7) {
            exportAccount();
        }
    }

    /**
     * 绑定账号
     */
    private void bindAccount() {
        // All request callbacks share one pattern: they return early when the fragment is detached
        // or has no activity, which keeps them off a dead view. Only then is the progress dialog
        // hidden. msg.what 1 means success; otherwise msg.obj is read as an ErrorInfo.
        showProgress(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountManager().bindAccount(verificationParameter, new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (isAdded()) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    hideProgress();
                    if (msg.what == 1) {
                        showToast(R.string.user_account_info_bind_account_success);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                        int errorCode = errorInfo.errorCode;
                        // Codes 23020–23022 are shown inline on the code field through
                        // view.showError. All other codes become a toast.
                        if (errorCode == 23020 || errorCode == 23021
                                || errorCode == 23022) {
                            view.showError(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                        } else {
                            showToast(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Called for operation 3.
     */
    private void doNothing() {

    }

    private void unbindAccount() {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountManager().unbindAccount(verificationParameter, new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (isAdded()) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    hideProgress();
                    if (msg.what == 1) {
                        showToast(R.string.user_account_info_unbind_account_success);
                        // Unbind alone asks AccountManager to refresh the account info before it
                        // finishes.
                        AppSession.getAccountManager().refreshAccountInfo();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                        int errorCode = errorInfo.errorCode;
                        if (errorCode == 23020 || errorCode == 23021 || errorCode == 23022) {
                            view.showError(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                        } else {
                            showToast(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                        }
                    }
                }
            }
        });
    }

    private void verifyPhone() {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountManager().verifyAccount(verificationParameter, new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (isAdded()) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    hideProgress();
                    if (msg.what == 1) {
                        // On success msg.obj is a String that replaces the value set in submit.
                        // The same parameter object then goes to step 1 inside the bundle.
                        verificationParameter.setPhone((String) msg.obj);
                        goToStep1();
                    } else {
                        ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                        int errorCode = errorInfo.errorCode;
                        if (errorCode == 23020 || errorCode == 23021 || errorCode == 23022) {
                            view.showError(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                        } else {
                            showToast(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                        }
                    }
                }
            }
        });
    }

    private void changeAccount() {
        // Change account sends two parameters: the original one read here from
        // USER_VERIFICATION_PARAMETER, and the new one held in verificationParameter.
        AccountVerification originalParameter = (AccountVerification) getArguments().getSerializable("USER_VERIFICATION_PARAMETER");
        showProgress(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountManager().changeAccount(originalParameter, verificationParameter, new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (isAdded()) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    hideProgress();
                    if (msg.what == 1) {
                        showToast(R.string.user_account_info_change_account_success);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                        int errorCode = errorInfo.errorCode;
                        if (errorCode == 23020 || errorCode == 23022) {
                            view.showError(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                        } else if (errorCode == 23021) {
                            view.showError(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                            showTimeoutDialog();
                        } else {
                            showToast(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                        }
                    }
                }
            }
        });
    }


    private void exportAccount() {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountManager().applyAccountInfoExport(verificationParameter, new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                // One early-return guard that does the same job as the nested checks in the other
                // callbacks.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                hideProgress();
                if (msg.what == 1) {
                    showToast(R.string.mobile_common_bec_operate_success);
                    getActivity().setResult(Activity.RESULT_OK);
                    // The accountInfoExport event is posted after setResult and before finish.
                    EventBus.getDefault().post(new BaseEvent("accountInfoExport"));
                    getActivity().finish();
                } else {
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    int errorCode = errorInfo.errorCode;
                    if (errorCode == 23020 || errorCode == 23021
                            || errorCode == 23022) {
                        view.showError(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                    } else {
                        showToast(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                    }
                }
            }
        });
    }


    private void cancelAccount() {
        // The keyboard is hidden before the progress dialog appears. This is the only request that
        // does so.
        DensityUtils.hideKeyboard(getActivity());
        showProgress(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountManager().cancelAccount(verificationParameter, new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (isAdded()) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    hideProgress();
                    if (msg.what == 1) {
                        CancelResult entity = (CancelResult) msg.obj;
                        // The toast, RESULT_OK, finish and the "logout" post happen only when the
                        // result is neither forbidden nor restricted. In every other case the
                        // progress is hidden and nothing else happens. The post comes after
                        // finish() is called.
                        if (!entity.isCancelForbidden() && !entity.isCancelRestricted()) {
                            showToast(getActivity().getResources().getString(R.string.mobile_common_bec_operate_success));
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                            EventBus.getDefault().post("logout");
                        }
                    } else {
                        ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                        int errorCode = errorInfo.errorCode;
                        // Unlike the other requests, errors outside 23020–23022 open the
                        // check-failed dialog instead of a toast.
                        if (errorCode == 23020 || errorCode == 23022 || errorCode == 23021) {
                            view.showError(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                        } else {
                            showCancelFailedDialog();
                        }
                    }
                }
            }
        });
    }


    private void showCancelFailedDialog() {
        // Pressing confirm posts accountCancelFailAndRestart and then finishes the activity. The
        // dialog is shown with a null tag.
        new LCAlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.user_account_cancellation_check_failed))
                .setPositiveButton(R.string.mobile_common_confirm, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean isCheckBoxClicked) {
                        EventBus.getDefault().post(new BaseEvent("accountCancelFailAndRestart"));
                        getActivity().finish();
                    }
                }).create().show(getActivity()
                .getSupportFragmentManager(), null);
    }

    /**
     * 验证码过期超时的对话框
     */
    private void showTimeoutDialog() {
        // Shown only from the 23021 branch of changeAccount. Pressing confirm ends the activity,
        // so the user cannot retry the code on this screen.
        new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.common_alert_hint)
                .setMessage(R.string.user_verify_valid_code_operation_time_out)
                .setPositiveButton(R.string.common_button_confirm, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean isCheckBoxClicked) {
                        getActivity().finish();
                    }
                }).create().show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    protected void initData() {
        super.initData();
        // Hidden here so that showPhoneVerifyTip can turn it on for operation 6 alone. The email
        // path never shows it.
        view.setTipVisible(false);
        if (verificationMethod == AccountVerification.VerifyType.Phone) {
            showPhoneVerifyTip();
        } else {
            showEmailVerifyTip();
        }
        // Operation 6 continues to step 1, so it reads "next step". Operation 8 uses the
        // cancellation-confirm text, and every other operation uses plain confirm.
        view.setSubmitText(verificationType == 6 ? R.string.common_button_next_step : (verificationType == 8 ? R.string.user_account_cancellation_confirm : R.string.common_button_confirm));
        view.clearInput();
    }

    @Override
    public void onTitleClick(int inType) {
        switch (inType) {
            case CommonTitle.ID_LEFT:
                DensityUtils.hideKeyboard(getActivity());
                // goToStep1 adds the next step to the back stack, so with more than one entry,
                // back returns one step. With one entry or none, back closes the activity.
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        view.setOnClickListener(this, R.id.submit_button);
        view.setOnTitleClickListener(this);
        view.setValidListener(this);
        view.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only while the trimmed text is non-empty, so input made only
                // of spaces keeps it disabled.
                view.setSubmitEnabled(s.toString().trim().length() > 0);
            }
        });
    }

    @Override
    protected Class<? extends UserChangeStep2View> getPresenterClass() {
        return UserChangeStep2View.class;
    }

    @Override
    public void requestValidCode() {
        // The stored code state is cleared before each resend request.
        AppSession.getUserInfo().clearValidCodeState();
        showProgress(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountManager().requestValidCode(verificationParameter, new MessageHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (isAdded()) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    hideProgress();

                    // On success the field is cleared for the new code. Error 2026 opens
                    // ErrorDialogs with a key chosen by channel (phone or email). Other errors
                    // become a toast.
                    if (msg.what == 1) {
                        view.clearInput();
                    } else {
                        ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                        if (errorInfo.errorCode == 2026) {
                            ErrorDialogs.show(UserChangeStep2Fragment.this.getActivity(), verificationMethod == AccountVerification.VerifyType.Phone ? "GetValidCodeToPhone" : "GetValidCodeToEmail");
                        } else {
                            showToast(ErrorMessageHelper.getErrorMessage(errorInfo, UserChangeStep2Fragment.this.getActivity()));
                        }
                    }
                }
            }
        });
    }

    public void goToStep1() {
        DensityUtils.hideKeyboard(getActivity());
        Bundle bundle = new Bundle();
        // The next step's type combines the current channel with code 5 through StatusCodes.sum.
        // For an email channel when isMobileUser is false, StatusCodes.toggleFlag is then applied
        // to the result.
        int verificationType = StatusCodes.sum(channel, 5);
        if (verificationMethod == AccountVerification.VerifyType.Email && !isMobileUser) {
            verificationType = StatusCodes.toggleFlag(verificationType);
        }
        bundle.putInt("USER_VERIFICATION_TYPE", verificationType);
        bundle.putSerializable("USER_VERIFICATION_PARAMETER", verificationParameter);
        Fragment fragment = UserChangeStep1Fragment.newInstance();
        fragment.setArguments(bundle);
        // This fragment is hidden rather than replaced and then added to the back stack, so back
        // or the title's back button shows it again with its state kept. commitAllowingStateLoss
        // lets the commit go through after the state has been saved, at the risk of losing the
        // transaction.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.user_module_slide_in_right,
                        R.anim.user_module_slide_out_left,
                        R.anim.user_module_slide_left_back_in,
                        R.anim.user_module_slide_right_back_out)
                .hide(this)
                .add(R.id.comment, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isMobileUser = AppSession.getUserInfo().getAccountType() == 1;
        // If USER_VERIFICATION_TYPE is missing, the packed value is 0, and both parts are then
        // read from 0.
        int verificationType = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        channel = StatusCodes.getFlagBits(verificationType);
        // A channel of 0 selects phone; any other value selects email.
        verificationMethod = channel == 0 ? AccountVerification.VerifyType.Phone : AccountVerification.VerifyType.Email;
        this.verificationType = StatusCodes.getCodeBits(verificationType);
        verificationParameter = this.verificationType == 5 ?
                (AccountVerification) getArguments().getSerializable("USER_VERIFICATION_PARAMETER_NEW") :
                (AccountVerification) getArguments().getSerializable("USER_VERIFICATION_PARAMETER");
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is registered with this listener in initListeners.
        if (view.getId() == R.id.submit_button) {
            submit();
        }
    }
}
