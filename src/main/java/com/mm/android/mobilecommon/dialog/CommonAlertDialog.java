/*
 * Builds a modal alert dialog with a message area or an input area and up to two bottom buttons,
 * taking its layout, view and color ids from the ResourceIds holder. The nested Builder stores
 * strings, listeners and flags. Its create() method builds the dialog, then applies them through
 * private setters, with edit mode set before the message so the text goes to the view that mode
 * shows. Each bottom button dismisses the dialog and then calls its OnAlertButtonClickListener
 * with 0 for cancel or 1 for confirm.
 */
package com.mm.android.mobilecommon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.mobilecommon.ResourceIds;

public class CommonAlertDialog extends Dialog implements View.OnClickListener {

    //正常模式的父布局
    private View normalModeView;
    //输入模式的父布局
    private View editModeView;
    //消息框
    private TextView messageView;

    private TextView cancelButton;
    private TextView confirmButton;
    //按钮分割线
    private View dividerLine;
    //输入模式的消息框
    private TextView editTipsView;
    //EditText输入框
    private EditText editText;
    private OnAlertButtonClickListener confirmListener;
    private OnAlertButtonClickListener cancelListener;
    //是否是输入模式
    private boolean editMode;

    private Context context;

    /**
     * The dialog is non-cancelable by default, requestWindowFeature comes before setContentView as
     * Android requires, and initViews must follow setContentView so findViewById can find the
     * views.
     */
    public CommonAlertDialog(@NonNull Context context) {
        super(context);

        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResourceIds.layout.common_alertdialog_layout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }

    private void initViews() {
        normalModeView = (View) findViewById(ResourceIds.id.common_alertdialog_noraml_mode);
        editModeView = (View) findViewById(ResourceIds.id.common_alertdialog_edit_mode);

        messageView = (TextView) findViewById(ResourceIds.id.common_alertdialog_msg);

        cancelButton = (TextView) findViewById(ResourceIds.id.common_alertdialog_cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = (TextView) findViewById(ResourceIds.id.common_alertdialog_confirm);
        confirmButton.setOnClickListener(this);

        dividerLine = (View) findViewById(ResourceIds.id.common_alertdialog_line);

        editTipsView = (TextView) findViewById(ResourceIds.id.common_alertdialog_editext_tips);
        editText = (EditText) findViewById(ResourceIds.id.common_alertdialog_editext);
        // Confirm is enabled only while the input is non-empty: after typing "x" it takes the
        // confirm color and is enabled, and after clearing the field it turns grey and is
        // disabled.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equals(s.toString())) {
                    confirmButton.setTextColor(context.getResources().getColor(ResourceIds.color.mobile_common_alert_dialog_confirm_color));
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setTextColor(context.getResources().getColor(ResourceIds.color.mobile_common_alert_dialog_cancel_text_color));
                    confirmButton.setEnabled(false);
                }

            }
        });
    }

    /**
     * The target view is picked from editMode, so setEditMode must run first.
     */
    private void setMessage(CharSequence message) {
        if (editMode) {
            editTipsView.setText(message);
        } else {
            messageView.setText(message);
        }
    }

    /**
     * A null or empty label hides this button and the divider, so with no cancel text set on the
     * Builder only confirm remains.
     */
    private void setCancelButton(String text, OnAlertButtonClickListener listener) {
        this.cancelListener = listener;
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        } else {
            cancelButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * The same rule applies to confirm, so if both labels are empty, neither bottom button is
     * shown.
     */
    private void setConfirmButton(String text, OnAlertButtonClickListener listener) {
        this.confirmListener = listener;
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        } else {
            confirmButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * In edit mode the confirm label starts grey, matching the empty input, and the text watcher
     * takes over once the user types.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            normalModeView.setVisibility(View.GONE);
            editModeView.setVisibility(View.VISIBLE);
            confirmButton.setTextColor(context.getResources().getColor(ResourceIds.color.mobile_common_alert_dialog_cancel_text_color));
        } else {
            normalModeView.setVisibility(View.VISIBLE);
            editModeView.setVisibility(View.GONE);
            confirmButton.setTextColor(context.getResources().getColor(ResourceIds.color.mobile_common_alert_dialog_confirm_color));
        }
    }


    /**
     * The dialog is dismissed before the listener is invoked, and a null listener means the click
     * only closes the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.id.common_alertdialog_cancel) {
            dismiss();
            if (null != cancelListener) {
                cancelListener.onClick(this, 0);
            }
        }
        if (id == ResourceIds.id.common_alertdialog_confirm) {
            dismiss();
            if (null != confirmListener) {
                confirmListener.onClick(this, 1);
            }
        }

    }


    /**
     * The fields default to a non-cancelable, normal-mode dialog with no message and no button
     * labels, and every setter returns this for chaining.
     */
    public static class Builder {
        private Context context;
        private boolean editMode = false;
        private boolean cancelable = false;
        private CharSequence message;
        private String confirmText;
        private String cancelText;
        private OnAlertButtonClickListener confirmListener;
        private OnAlertButtonClickListener cancelListener;
        private boolean canceledOnTouchOutside = false;

        public Builder(Context context) {
            this.context = context;

        }

        /**
         * The string is resolved immediately with the builder's context, and a later setMessage
         * call of either overload replaces it.
         */
        public Builder setMessage(int messageId) {
            this.message = context.getResources().getString(messageId);
            return this;
        }

        public Builder setCancelButton(int cancelTextId, OnAlertButtonClickListener listener) {
            this.cancelText = context.getResources().getString(cancelTextId);
            this.cancelListener = listener;
            return this;
        }

        public Builder setMessage(CharSequence text) {
            this.message = text;
            return this;
        }

        /**
         * This takes a literal label, while setCancelButton takes only a resource id.
         */
        public Builder setConfirmButton(String text, OnAlertButtonClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * An empty or null message skips setMessage and leaves the message view as inflated. Both
         * buttons are always passed on, so unset labels hide them.
         */
        public CommonAlertDialog create() {
            CommonAlertDialog dialog = new CommonAlertDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setEditMode(editMode);
            if (!TextUtils.isEmpty(message)) {
                dialog.setMessage(message);
            }
            dialog.setCancelButton(cancelText, cancelListener);
            dialog.setConfirmButton(confirmText, confirmListener);
            return dialog;
        }

        /**
         * This resource-id variant resolves the label now, and a later call of either
         * setConfirmButton overload overwrites both the label and the listener.
         */
        public Builder setConfirmButton(int confirmTextId, OnAlertButtonClickListener listener) {
            confirmText = context.getResources().getString(confirmTextId);
            this.confirmListener = listener;
            return this;

        }

        /**
         * This creates, shows and returns the dialog so the caller can dismiss it later.
         */
        public CommonAlertDialog show() {
            CommonAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }


    /**
     * which is 0 for the cancel button and 1 for the confirm button.
     */
    public interface OnAlertButtonClickListener {
        void onClick(CommonAlertDialog dialog, int which);
    }

}
