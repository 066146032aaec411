/*
 * Shows a modal confirm/cancel dialog with one of three bodies: a plain message, a text entry with
 * tips, or a check box with its own message. The nested Builder gathers text, listeners and flags.
 * Its create() builds the dialog and applies them in a fixed order, because setMessage reads
 * editMode and setChecked reads checkLayoutVisible. Confirm is gated by its alpha: the check box
 * toggles it between 0.3 and 1.0, and onClick ignores confirm taps unless alpha is exactly 1.0.
 * Either button dismisses the dialog before calling its listener.
 */
package com.mm.android.direct.commonmodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;

public class CommonAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Body containers shown or hidden by setEditMode and setCheckLayoutVisible.
     */
    private View normalView;
    private View editView;

    private TextView messageView;
    private TextView cancelView;
    private TextView confirmView;
    private View dividerView;
    private EditText editText;
    private TextView editTipsView;

    private ClickListener cancelListener;
    private ClickListener confirmListener;

    /**
     * Read by setMessage to send text to the tips view instead of the message view.
     */
    private boolean editMode;

    private LinearLayout checkLayout;
    private ImageView checkImage;
    private TextView checkText;

    /**
     * Read by setChecked to decide whether confirm alpha follows the check state.
     */
    private boolean checkLayoutVisible;

    private TextView checkMessageView;

    private CheckListener checkListener;

    private Context context;

    /**
     * Only read in initViews, where it still holds false because the constructor runs first; the
     * Builder's value arrives later through setChecked.
     */
    private boolean checked;

    public CommonAlertDialog(@NonNull final Context context) {
        super(context);
        this.context = context;

        // requestWindowFeature must be called before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.choose_alertdialog_layout);

        // Both start false here; Builder.create reapplies its own values afterwards.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initViews();
    }

    private void initViews() {
        normalView = findViewById(R.id.common_alertdialog_noraml_mode);
        editView = findViewById(R.id.common_alertdialog_edit_mode);

        messageView = (TextView) findViewById(R.id.common_alertdialog_msg);

        cancelView = (TextView) findViewById(R.id.common_alertdialog_cancel);
        cancelView.setOnClickListener(this);

        confirmView = (TextView) findViewById(R.id.common_alertdialog_confirm);
        // Confirm starts dimmed, which onClick treats as disabled until something raises alpha to
        // 1.0.
        confirmView.setAlpha(0.3f);
        confirmView.setOnClickListener(this);

        dividerView = findViewById(R.id.common_alertdialog_line);

        editTipsView = (TextView) findViewById(R.id.common_alertdialog_editext_tips);
        editText = (EditText) findViewById(R.id.common_alertdialog_editext);
        // Edit-mode watcher: any non-empty text enables confirm and gives it the confirm color,
        // and clearing the field disables it and reverts to the cancel text color. This uses
        // setEnabled, which is separate from the alpha gate.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!"".equals(editable.toString())) {
                    confirmView.setTextColor(context.getResources().getColor(R.color.mobile_common_alert_dialog_confirm_color));
                    confirmView.setEnabled(true);
                } else {
                    confirmView.setTextColor(context.getResources().getColor(R.color.mobile_common_alert_dialog_cancel_text_color));
                    confirmView.setEnabled(false);
                }
            }
        });
        checkLayout = (LinearLayout) findViewById(R.id.check_layout);
        checkImage = (ImageView) findViewById(R.id.check);
        checkText = (TextView) findViewById(R.id.check_text);
        checkMessageView = (TextView) findViewById(R.id.check_alertdialog_msg);
        // checked is still false during construction, so this takes the unchecked branch;
        // setChecked later applies the Builder's value.
        if (checked) {
            confirmView.setAlpha(1.0f);
            checkImage.setSelected(true);
            checkImage.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
        } else {
            confirmView.setAlpha(0.3f);
            checkImage.setSelected(false);
            checkImage.setImageResource(R.drawable.mobile_common_checkbox_small_default);
        }
        // Tapping the label or the box toggles the same state. The branch reads the selection
        // before flipping it, so a checked box becomes unchecked with alpha 0.3, and the listener
        // receives the new state.
        checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkImage.isSelected()) {
                    confirmView.setAlpha(0.3f);
                    checkImage.setImageResource(R.drawable.mobile_common_checkbox_small_default);
                } else {
                    confirmView.setAlpha(1.0f);
                    checkImage.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
                }
                checkImage.setSelected(!checkImage.isSelected());
                if (checkListener != null) {
                    checkListener.onCheckChanged(CommonAlertDialog.this, checkImage.isSelected());
                }
            }
        });
        // Same toggle as the label handler, so both targets stay in step.
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkImage.isSelected()) {
                    confirmView.setAlpha(0.3f);
                    checkImage.setImageResource(R.drawable.mobile_common_checkbox_small_default);
                } else {
                    confirmView.setAlpha(1.0f);
                    checkImage.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
                }
                checkImage.setSelected(!checkImage.isSelected());
                if (checkListener != null) {
                    checkListener.onCheckChanged(CommonAlertDialog.this, checkImage.isSelected());
                }
            }
        });
    }

    /**
     * In edit mode the message becomes the edit tips text, so setEditMode must run first.
     */
    private void setMessage(CharSequence message) {
        if (editMode) {
            editTipsView.setText(message);
            return;
        }
        messageView.setText(message);
    }

    private void setCheckMessage(String message) {
        checkMessageView.setText(message);
    }

    /**
     * Always makes the check layout visible; setCheckLayoutVisible must run afterwards to hide it
     * when it is not wanted.
     */
    private void showCheckBox(String text, CheckListener listener) {
        checkLayout.setVisibility(View.VISIBLE);
        checkText.setText(text);
        checkListener = listener;
    }

    /**
     * An empty or null name hides the button and the shared divider; the listener is still stored.
     */
    private void setCancelButton(String name, ClickListener listener) {
        cancelListener = listener;
        if (TextUtils.isEmpty(name)) {
            cancelView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            cancelView.setText(name);
        }
    }

    private void setConfirmButton(String name, ClickListener listener) {
        confirmListener = listener;
        if (TextUtils.isEmpty(name)) {
            confirmView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            confirmView.setText(name);
        }
    }

    /**
     * Entering edit mode greys confirm's text until the watcher sees input.
     */
    private void setEditMode(boolean mode) {
        editMode = mode;
        if (mode) {
            normalView.setVisibility(View.GONE);
            editView.setVisibility(View.VISIBLE);
            confirmView.setTextColor(context.getResources().getColor(R.color.mobile_common_alert_dialog_cancel_text_color));
        } else {
            normalView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.GONE);
            confirmView.setTextColor(context.getResources().getColor(R.color.mobile_common_alert_dialog_confirm_color));
        }
    }

    /**
     * Showing the check layout hides both the normal and edit bodies, so check mode replaces them
     * and its text comes from checkMessageView.
     */
    private void setCheckLayoutVisible(boolean visible) {
        checkLayoutVisible = visible;
        if (checkLayoutVisible) {
            normalView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            confirmView.setTextColor(context.getResources().getColor(R.color.mobile_common_alert_dialog_confirm_color));
            checkLayout.setVisibility(View.VISIBLE);
        } else {
            checkLayout.setVisibility(View.GONE);
            // Without the check box nothing gates confirm, so it is enabled from the start.
            confirmView.setAlpha(1.0f);
        }
    }

    /**
     * Stores the flag and updates the check box. Confirm alpha follows only while the check layout
     * is visible.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        checkImage.setSelected(checked);
        checkImage.setImageResource(checked ? R.drawable.mobile_common_checkbox_small_checked : R.drawable.mobile_common_checkbox_small_default);
        // When the check layout is hidden, alpha stays at the 1.0 set by
        // setCheckLayoutVisible(false).
        if (checkLayoutVisible) {
            confirmView.setAlpha(checked ? 1.0f : 0.3f);
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel reports which = 0 and confirm which = 1; both dismiss before notifying, so the
        // listener runs with the dialog already dismissed.
        int id = view.getId();
        if (id == R.id.common_alertdialog_cancel) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(this, 0);
            }
        }
        if (id == R.id.common_alertdialog_confirm) {
            // A dimmed confirm (alpha 0.3) swallows the tap without dismissing; the exact float
            // compare holds because this class only sets the literals 0.3f and 1.0f.
            if (view.getAlpha() != 1.0f) {
                return;
            }
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(this, 1);
            }
        }
    }


    /**
     * Collects settings through fluent setters; the string-resource overloads resolve text at once
     * through the context's resources.
     */
    public static class Builder {

        private Context context;

        private CharSequence message;
        private ClickListener cancelListener;
        private ClickListener confirmListener;

        private CheckListener checkListener;

        private String cancelText;
        private String confirmText;

        private String checkMessage;
        private boolean checkVisible;
        private String checkText;
        private boolean checked;

        private boolean editMode = false;
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int messageId) {
            this.message = context.getResources().getString(messageId);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            this.message = text;
            return this;
        }

        public Builder setConfirmButton(String text, ClickListener listener) {
            confirmText = text;
            confirmListener = listener;
            return this;
        }

        /**
         * Positive maps to confirm and negative to cancel, matching which values 1 and 0 in
         * onClick.
         */
        public Builder setPositiveButton(int resid, ClickListener listener) {
            return setConfirmButton(resid, listener);
        }

        public Builder setNegativeButton(int resid, ClickListener listener) {
            return setCancelButton(resid, listener);
        }

        public Builder setCancelable2(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder setCancelable3(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder setCheckBox(@StringRes int resid, CheckListener listener) {
            checkText = context.getResources().getString(resid);
            checkListener = listener;
            return this;
        }

        public Builder setCancelButton(int resid, ClickListener listener) {
            cancelText = context.getResources().getString(resid);
            cancelListener = listener;
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Order matters. Edit mode comes before the message so the text reaches the right view.
         * showCheckBox comes before setCheckLayoutVisible so a false flag can hide the layout it
         * just showed. setCheckLayoutVisible comes before setChecked so confirm alpha follows the
         * check only in check mode. An empty message is skipped, leaving the view's text
         * unchanged.
         */
        public CommonAlertDialog create() {
            CommonAlertDialog dialog = new CommonAlertDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setEditMode(editMode);

            if (!TextUtils.isEmpty(message)) {
                dialog.setMessage(message);
            }
            // A null button text hides that button; if neither text is set, both buttons and the
            // divider are hidden.
            dialog.setCancelButton(cancelText, cancelListener);
            dialog.setConfirmButton(confirmText, confirmListener);
            dialog.showCheckBox(checkText, checkListener);
            dialog.setCheckLayoutVisible(checkVisible);
            dialog.setCheckMessage(checkMessage);
            dialog.setChecked(checked);

            return dialog;
        }

        public Builder setConfirmButton(int resid, ClickListener listener) {
            confirmText = context.getResources().getString(resid);
            confirmListener = listener;
            return this;
        }

        public Builder setCheckMessage(@StringRes int resid) {
            checkMessage = context.getResources().getString(resid);
            return this;
        }

        public Builder setCheckVisible(boolean visible) {
            checkVisible = visible;
            return this;
        }

        /**
         * Builds and shows in one step, returning the shown dialog.
         */
        public CommonAlertDialog show() {
            CommonAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }
    }

    /**
     * which is 0 for cancel and 1 for confirm.
     */
    public interface ClickListener {
        void onClick(CommonAlertDialog dialog, int which);
    }

    public interface OnAlertButtonClickListener extends ClickListener {
    }

    /**
     * isChecked is the state after the toggle.
     */
    public interface CheckListener {
        void onCheckChanged(CommonAlertDialog dialog, boolean isChecked);
    }
}
