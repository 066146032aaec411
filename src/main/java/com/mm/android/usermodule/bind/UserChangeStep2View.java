/*
 * Holds the views of the second user change step, where the user types the code that was sent.
 * BaseView.create inflates the layout and then calls initView, which looks the views up once into
 * the fields; every other method only forwards to one of those views, so none may be called before
 * create.
 */
package com.mm.android.usermodule.bind;

import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.view.BaseView;
import com.mm.android.usermodule.widget.ValidEditTextView;

/** The views of the second user change step: where the code went, the code input and its error. */
public class UserChangeStep2View extends BaseView {
    private CommonTitle titleBar;
    private TextView tipText;
    private ValidEditTextView codeInput;
    private TextView errorText;
    private TextView submitButton;

    @Override
    public int getLayoutId() {
        return R.layout.user_module_user_change_step_2_fragment;
    }

    @Override
    public void initView() {
        super.initView();
        // Each id must be in the layout: findView returns null for a missing one, and the cast
        // result or a later setter call then fails on it.
        titleBar = (CommonTitle) findView(R.id.common_title);
        tipText = (TextView) findView(R.id.user_change_tip);
        codeInput = (ValidEditTextView) findView(R.id.user_change_valid_code);
        errorText = (TextView) findView(R.id.user_change_error);
        submitButton = (TextView) findView(R.id.submit_button);
        // The back icon goes in the first slot; the other two slots get 0.
        titleBar.setTitleIcons(R.drawable.user_module_title_back, 0, 0);
    }

    public void setOnTitleClickListener(CommonTitle.OnTitleClickListener listener) {
        titleBar.setOnTitleClickListener(listener);
    }

    public void setTitle(int resId) {
        titleBar.setTitleCenter(resId);
    }

    public void setTipText(String text) {
        tipText.setText(text);
    }

    public void setTipVisible(boolean visible) {
        // GONE, unlike INVISIBLE, also frees the tip's space in the layout.
        tipText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setValidListener(ValidEditTextView.OnRequestValidCodeListener listener) {
        codeInput.setOnRequestValidCodeListener(listener);
    }

    public void addTextWatcher(TextWatcher watcher) {
        codeInput.addTextChangedListener(watcher);
    }

    public String getCode() {
        // ValidEditTextView.getText already trims, so an input of "  1234 " comes back as "1234".
        return codeInput.getText();
    }

    /** Clears the input and any error shown for it. */
    public void clearInput() {
        // Setting the text to empty also runs any watchers added through addTextWatcher.
        codeInput.clear();
        errorText.setVisibility(View.GONE);
    }

    /** Shows an error about the code under the input. */
    public void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    public void setSubmitText(int resId) {
        submitButton.setText(resId);
    }

    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }
}
