/*
 * Runs the first verification step: the user enters an account and password through a
 * VerificationPresenter chosen from the USER_VERIFICATION_TYPE argument. The password is checked
 * locally, then the account provider is asked to send a valid code. On success, step 2 is pushed
 * with the built AccountVerification, the type and the country code. On failure, error code 2026
 * opens a dialog and any other error shows a toast. The fragment can also replace itself with a
 * step 1 of the toggled type, go back, or open the login screen, and it styles the two policy
 * links as blue spans without underlines.
 */
package com.mm.android.usermodule.register;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.error.ErrorMessageHelper;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.messaging.MessageHandler;
import com.mm.android.usermodule.status.StatusCodes;
import com.mm.android.usermodule.widget.ErrorDialogs;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UserVerificationStep1Fragment extends FragmentPresenter<VerificationPresenter> implements View.OnClickListener {
    public static Fragment newInstance() {
        return new UserVerificationStep1Fragment();
    }

    /**
     * greenChannel makes ARouter skip its interceptors. The activity is then finished, so back
     * from login does not return to this flow.
     */
    private void goToLogin() {
        ARouter.getInstance().build("/UserModule/activity/UserLoginActivity").greenChannel().navigation(getActivity().getApplicationContext());
        getActivity().finish();
    }

    private void goBack() {
        // Same back-stack rule as UserVerificationActivity.onBackPressed: pop while more than the
        // first fragment remains, otherwise finish.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    private void submitAccount() {
        DensityUtils.hideKeyboard(getActivity());
        // A second, library-level strength check that runs after isPasswordValid has already
        // passed in onClick.
        if (!AccountUtils.isPasswordStrong(presenter.getPassword())) {
            showToast(R.string.user_register_or_forget_pwd_pwd_setted_too_simple);
            return;
        }
        final AccountVerification accountVerification = new AccountVerification();
        accountVerification.setVerifyType(presenter.getAccountType());
        accountVerification.setAction(presenter.getSceneType());
        accountVerification.setAccount(presenter.getAccount());
        // The password goes into the code field as entered, and into the email field after
        // CommonUtils2.encryptAes. This same object is handed to step 2.
        accountVerification.setCode(presenter.getPassword());
        accountVerification.setEmail(CommonUtils2.encryptAes(presenter.getPassword()));
        showProgressDialog(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountProvider().getValidCode(accountVerification, new MessageHandler() {
            @Override // com.mm.android.usermodule.messaging.MessageHandler
            public void onHandleMessage(Message msg) {
                // The reply can arrive after the fragment is detached or its activity is gone.
                // These checks stop getActivity() returning null in the dialog and toast calls
                // below.
                if (UserVerificationStep1Fragment.this.isAdded()) {
                    if (UserVerificationStep1Fragment.this.getActivity() != null) {
                        UserVerificationStep1Fragment.this.dismissProgressDialog();
                        // what == 1 means success. Otherwise msg.obj is expected to hold an
                        // ErrorInfo.
                        if (msg.what == 1) {
                            UserVerificationStep1Fragment.this.goToStep2(accountVerification);
                            return;
                        }
                        ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                        // Code 2026 gets a dialog keyed by account type: Phone gives
                        // "GetValidCodeToPhone", and any other type gives "GetValidCodeToEmail".
                        if (errorInfo.code == 2026) {
                            ErrorDialogs.show(UserVerificationStep1Fragment.this.getActivity(), UserVerificationStep1Fragment.this.presenter.getAccountType() == AccountVerification.VerifyType.Phone ? "GetValidCodeToPhone" : "GetValidCodeToEmail");
                        } else {
                            UserVerificationStep1Fragment.this.showToast(ErrorMessageHelper.getErrorMessage(errorInfo, UserVerificationStep1Fragment.this.getActivity()));
                        }
                    }
                }
            }
        });
    }

    @Override // com.mm.android.usermodule.base.presenter.FragmentPresenter
    protected void initViews() {
        super.initViews();
        // The first span opens the user policy for the service policy text, and the second opens
        // the privacy policy for the privacy text.
        presenter.setPolicyText(getResources().getString(R.string.user_register_service_policy), getResources().getString(R.string.user_register_privacy_policy), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppSession.getPolicyProvider().goUserPolicy(UserVerificationStep1Fragment.this.getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the default link look: no underline, colored with
                // user_module_text_blue.
                ds.setUnderlineText(false);
                ds.setColor(UserVerificationStep1Fragment.this.getResources().getColor(R.color.user_module_text_blue));
            }
        }, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppSession.getPolicyProvider().goPrivacyPolicy(UserVerificationStep1Fragment.this.getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(UserVerificationStep1Fragment.this.getResources().getColor(R.color.user_module_text_blue));
            }
        });
    }

    public void goToStep2(AccountVerification accountInfo) {
        Fragment step2Fragment = UserVerificationStep2Fragment.newInstance();
        int type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        // The country code defaults to "" when step 1 was created without it, and register in step
        // 2 receives it as is.
        String countrys = getArguments().getString("USER_VERIFICATION_PARAMETER_COUNTRYS", "");
        Bundle bundle = new Bundle();
        bundle.putInt("USER_VERIFICATION_TYPE", type);
        bundle.putSerializable("USER_VERIFICATION_PARAMETER", accountInfo);
        bundle.putString("USER_VERIFICATION_PARAMETER_COUNTRYS", countrys);
        step2Fragment.setArguments(bundle);
        // Same hide, add and back-stack pattern as CountrySelectFragment, so back from step 2
        // shows this step with its fields intact.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.user_module_slide_in_right, R.anim.user_module_slide_out_left, R.anim.user_module_slide_left_back_in, R.anim.user_module_slide_right_back_out).hide(this).add(R.id.comment, step2Fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override // com.mm.android.usermodule.base.presenter.FragmentPresenter
    protected void initListeners() {
        super.initListeners();
        presenter.setOnClickListener(this, R.id.submit_button, R.id.protocol, R.id.change_method, R.id.title_back, R.id.back_to_login);
    }

    public boolean containsChinese(String str) throws PatternSyntaxException {
        // Matches any character in the CJK range 4E00 to 9FA5 or one of a fixed set of full-width
        // punctuation marks. find() returns true on the first hit. The pattern is compiled again
        // on each call.
        return Pattern.compile("[\u4e00-\u9fa5\u3002\uff1b\uff0c\uff1a\u201c\u201d\uff08\uff09\u3001\uff1f\u300a\u300b]").matcher(str).find();
    }

    @Override // com.mm.android.usermodule.base.presenter.FragmentPresenter
    public Class<? extends VerificationPresenter> getPresenterClass() {
        // Arguments must be set before the presenter is created; a missing key gives type 0.
        return VerificationPresenter.getClassByType(getArguments().getInt("USER_VERIFICATION_TYPE", 0));
    }

    public boolean isPasswordValid() {
        String password = presenter.getPassword();
        String confirmedPassword = presenter.getPassword();
        int length = password.length();
        int i = 0;
        int digits = 0;
        int lowers = 0;
        int uppers = 0;
        // One pass counts digits, lowercase and uppercase letters. Every other character counts
        // toward the remainder used below.
        while (i < length) {
            if (Character.isDigit(password.charAt(i))) {
                digits++;
            } else if (Character.isLowerCase(password.charAt(i))) {
                lowers++;
            } else if (Character.isUpperCase(password.charAt(i))) {
                uppers++;
            }
            i++;
        }
        if (!password.equals(confirmedPassword)) {
            return false;
        }
        // Any space, quote, semicolon, colon, ampersand or Chinese character fails the check with
        // the device_password_rule toast.
        if (password.contains(" ") || password.contains("'") || password.contains("\"") || password.contains(";") || password.contains(":") || password.contains("&") || containsChinese(password)) {
            showToast(R.string.device_password_rule);
            return false;
        }
        // At least 8 characters and not made of a single character class
        if (password.length() < 8 || length == lowers || length == uppers || length == digits || length == (((length - lowers) - uppers) - digits)) {
            showToast(R.string.device_password_rule_length);
            return false;
        }
        return true;
    }

    /**
     * Swaps this step for a new step 1 with the other verification type. replace() without
     * addToBackStack keeps the back stack count the same. The country code is copied, so goToStep2
     * passes it on.
     */
    public void switchMethod() {
        Fragment step1Fragment = newInstance();
        int type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        Bundle bundle = new Bundle();
        // The new fragment reads this value in getPresenterClass, so the toggled type also picks
        // the presenter it uses.
        bundle.putInt("USER_VERIFICATION_TYPE", StatusCodes.toggleFlag(type));
        bundle.putString("USER_VERIFICATION_PARAMETER_COUNTRYS", getArguments().getString("USER_VERIFICATION_PARAMETER_COUNTRYS", ""));
        step1Fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.comment, step1Fragment).commitAllowingStateLoss();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_button) {
            // isPasswordValid shows its own toast on failure, so no request is sent and nothing
            // more is shown.
            if (isPasswordValid()) {
                submitAccount();
            }
        } else if (id == R.id.protocol) {
            presenter.onProtocolClicked();
        } else if (id == R.id.change_method) {
            switchMethod();
        } else if (id == R.id.title_back) {
            goBack();
        } else if (id == R.id.back_to_login) {
            goToLogin();
        }
    }
}
