/*
 * Builds the screen's widgets and hands the fragment the values it needs: the username field, a
 * title bar with a back icon, an icon, a country tip, a submit button and a terms row with a check
 * mark and tappable link text. Its owner calls initView first, because every setter here reads
 * fields that initView assigns. The owner then puts the username field into phone or account mode
 * through one of the two add*TextWatcher methods. The check mark's state lives only in the
 * protocolCheck view's tag as a Boolean, which is set, toggled and read through that tag.
 */
package com.mm.android.usermodule.bind;

import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.session.AppSession;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.view.BaseView;

public class UserChangeStep1View extends BaseView {

    private CommonTitle titleBar;
    private ImageView usernameIcon;
    private TextView countryTip;
    private ClearEditText usernameInput;
    private TextView submitButton;
    private LinearLayout protocolLayout;
    /**
     * Its tag always holds a Boolean from initView onward, because isProtocolChecked casts it
     * without a null check.
     */
    private TextView protocolCheck;
    private TextView protocolLink;

    @Override
    public int getLayoutId() {
        return R.layout.user_module_user_change_step_1_fragment;
    }

    public void setOnTitleClickListener(CommonTitle.OnTitleClickListener listener) {
        titleBar.setOnTitleClickListener(listener);
    }

    /**
     * Puts the field in phone mode: setFilters replaces the current filters with a
     * RegexInputFilter built on a non-digit pattern and an 11-character limit, and sets the phone
     * input type. A later addAccountTextWatcher call swaps those filters out, but both watchers
     * stay attached because each call adds one.
     */
    public void addPhoneTextWatcher(SimpleTextWatcher watcher) {
        usernameInput.addTextChangedListener(watcher);
        usernameInput.setFilters(new InputFilter[]{new RegexInputFilter("[^0-9]"), new InputFilter.LengthFilter(11)});
        usernameInput.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * The two spans sit side by side on the joined text. For example, with s1 "Agree " (6 chars)
     * and s2 "Terms" (5), span1 covers 0–6 and span2 covers 6–11. An empty part gets no span.
     * LinkMovementMethod is what lets the ClickableSpans receive taps, and the transparent
     * highlight hides the press colour.
     */
    public void setProtocolText(String s1, String s2, ClickableSpan span1, ClickableSpan span2) {
        SpannableString spannableString = new SpannableString(s1 + s2);
        if (!TextUtils.isEmpty(s1)) {
            spannableString.setSpan(span1, 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(s2)) {
            spannableString.setSpan(span2, s1.length(), s1.length() + s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        protocolLink.setText(spannableString);
        protocolLink.setMovementMethod(LinkMovementMethod.getInstance());
        protocolLink.setHighlightColor(Color.TRANSPARENT);
    }

    public void setProtocolVisible(boolean visible) {
        protocolLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the field in account mode: up to 64 characters, and the filter is built on a pattern
     * that excludes letters, digits, '-', '_', '@' and '.'. The input type is left as it was.
     */
    public void addAccountTextWatcher(SimpleTextWatcher watcher) {
        usernameInput.addTextChangedListener(watcher);
        usernameInput.setFilters(new InputFilter[]{new RegexInputFilter("[^a-zA-Z0-9\\-\\_\\@\\.]"), new InputFilter.LengthFilter(64)});
    }

    public void setCountryTipVisible(boolean visible) {
        countryTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIconResource(int resId) {
        usernameIcon.setImageResource(resId);
    }

    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    public void setUsernameHint(int resId) {
        usernameInput.setHint(resId);
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = (CommonTitle) findView(R.id.common_title);
        usernameIcon = (ImageView) findView(R.id.account_username_icon);
        countryTip = (TextView) findView(R.id.country_tip);
        usernameInput = (ClearEditText) findView(R.id.account_username);
        submitButton = (TextView) findView(R.id.submit_button);
        protocolLayout = (LinearLayout) findView(R.id.protocol_layout);
        protocolCheck = (TextView) findView(R.id.protocol);
        protocolLink = (TextView) findView(R.id.protocol_url);

        // Must run after findView, because it writes to protocolCheck.
        updateProtocolCheck();

        titleBar.setTitleIcons(R.drawable.user_module_title_back, 0, 0);
    }

    private void updateProtocolCheck() {
        // If the account type is 1, the row starts unchecked with tag false. Any other type starts
        // it checked with tag true.
        boolean model = AppSession.getUserInfo().getAccountType() == 1;
        if (model) {
            protocolCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_module_common_checkbox_small_default, 0, 0, 0);
            protocolCheck.setTag(false);
        } else {
            protocolCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_module_common_checkbox_small_checked, 0, 0, 0);
            protocolCheck.setTag(true);
        }
    }

    public void setTitle(final int resId) {
        titleBar.setTitleCenter(resId);
    }

    public void setSubmitText(final int resId) {
        // Resolves the string through the activity's base context, so the view must be attached to
        // an activity when this is called.
        submitButton.setText(getActivity().getBaseContext().getString(resId));
    }

    public boolean isProtocolChecked() {
        return (Boolean) protocolCheck.getTag();
    }

    public void toggleProtocol() {
        boolean isChecked = isProtocolChecked();
        // The drawable and the tag are flipped together, so the icon always matches what
        // isProtocolChecked returns.
        protocolCheck.setCompoundDrawablesWithIntrinsicBounds(isChecked
                ? R.drawable.user_module_common_checkbox_small_default
                : R.drawable.user_module_common_checkbox_small_checked, 0, 0, 0);
        protocolCheck.setTag(!isChecked);
    }

    public boolean isProtocolVisible() {
        return protocolLayout.getVisibility() == View.VISIBLE;
    }

    public String getUsername() {
        // Trims whitespace from both ends, so input made only of spaces returns "".
        return usernameInput.getText().toString().trim();
    }
}
