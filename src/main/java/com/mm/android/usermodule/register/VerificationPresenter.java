/*
 * Holds the views of the first verification step and keeps one piece of state: whether the
 * protocol is ticked. create inflates the layout, and initView finds every view and then calls the
 * initViews hook, so a subclass's setup can already use all the fields. getClassByType picks the
 * class to build for a type, and getAccountType and getSceneType tell the caller which account and
 * action the screen stands for.
 */
package com.mm.android.usermodule.register;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.account.AccountVerification;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.view.BaseView;
import com.mm.android.usermodule.status.StatusCodes;

/**
 * The views of the first verification step: account and password, the protocol to accept and the
 * links to switch method or go back to login. This one registers by phone; subclasses fix other
 * account types and scenes.
 */
public class VerificationPresenter extends BaseView {
    private TextView titleText;
    private View countryTip;
    private ImageView accountIcon;
    private EditText accountInput;
    private EditText passwordInput;
    private View protocolLayout;
    private TextView protocolCheck;
    private TextView protocolLink;
    private TextView changeMethod;
    private TextView submitButton;
    /**
     * Starts false, so the first onProtocolClicked ticks the box.
     */
    private boolean protocolAccepted;

    /** Types with the email flag (bit 30) reset a password by email; the others register by phone. */
    public static Class<? extends VerificationPresenter> getClassByType(int type) {
        // Any nonzero result of getFlagBits picks the email class; only 0 gives this class.
        return StatusCodes.getFlagBits(type) != 0 ? EmailResetPasswordFragment.class : VerificationPresenter.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_module_user_verification_step_1_fragment;
    }

    @Override
    public void initView() {
        super.initView();
        titleText = (TextView) findView(R.id.user_verification_title);
        countryTip = findView(R.id.country_tip);
        accountIcon = (ImageView) findView(R.id.account_username_icon);
        accountInput = (EditText) findView(R.id.account_username);
        passwordInput = (EditText) findView(R.id.user_verification_password);
        protocolLayout = findView(R.id.protocol_layout);
        protocolCheck = (TextView) findView(R.id.protocol);
        protocolLink = (TextView) findView(R.id.protocol_url);
        changeMethod = (TextView) findView(R.id.change_method);
        submitButton = (TextView) findView(R.id.submit_button);
        // Runs last, after every field is set; calling it earlier would hand subclasses null
        // views.
        initViews();
    }

    /** Sets the texts and watchers of the flow; subclasses fill it in. */
    public void initViews() {
    }

    public AccountVerification.VerifyType getAccountType() {
        // Phone registration is the default; subclasses return their own type and scene.
        return AccountVerification.VerifyType.Phone;
    }

    public AccountVerification.AccountAction getSceneType() {
        return AccountVerification.AccountAction.Register;
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setCountryVisible(boolean visible) {
        countryTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChangeMethodVisible(boolean visible) {
        changeMethod.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChangeMethodText(int resId) {
        changeMethod.setText(resId);
    }

    public void setProtocolVisible(boolean visible) {
        protocolLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAccountHint(int resId) {
        accountInput.setHint(resId);
    }

    public void setAccountIcon(int resId) {
        accountIcon.setImageResource(resId);
    }

    public void addAccountTextWatcher(TextWatcher watcher) {
        accountInput.addTextChangedListener(watcher);
    }

    public void addPasswordTextWatcher(TextWatcher watcher) {
        passwordInput.addTextChangedListener(watcher);
    }

    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    public boolean isAccountFilled() {
        // Uses the trimmed account, so an input of only spaces counts as empty.
        return getAccount().length() > 0;
    }

    public boolean isPasswordFilled() {
        return getPassword().length() > 0;
    }

    public String getAccount() {
        return accountInput.getText().toString().trim();
    }

    public String getPassword() {
        // Unlike getAccount this is not trimmed, so spaces stay part of the password.
        return passwordInput.getText().toString();
    }

    /** Links the service policy text s1 to span1 and the privacy policy text s2 after it to span2. */
    public void setPolicyText(String s1, String s2, ClickableSpan span1, ClickableSpan span2) {
        // Both texts sit in one string; for example, an s1 of 5 characters and an s2 of 7 give
        // span1 over 0 to 5 and span2 over 5 to 12, end exclusive, so the spans touch but do not
        // overlap.
        SpannableString text = new SpannableString(s1 + s2);
        text.setSpan(span1, 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(span2, s1.length(), s1.length() + s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolLink.setText(text);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans; the
        // transparent highlight hides the colour a tapped link would otherwise show.
        protocolLink.setMovementMethod(LinkMovementMethod.getInstance());
        protocolLink.setHighlightColor(Color.TRANSPARENT);
    }

    /** Ticks or unticks the protocol; submitting needs it ticked and both fields filled. */
    public void onProtocolClicked() {
        protocolAccepted = !protocolAccepted;
        protocolCheck.setCompoundDrawablesWithIntrinsicBounds(protocolAccepted
                ? R.drawable.user_module_common_checkbox_small_checked
                : R.drawable.user_module_common_checkbox_small_default, 0, 0, 0);
        // This class re-checks the three conditions only on a protocol click; text changes reach
        // only the watchers that callers add with addAccountTextWatcher and
        // addPasswordTextWatcher.
        setSubmitEnabled(protocolAccepted && isAccountFilled() && isPasswordFilled());
    }
}
