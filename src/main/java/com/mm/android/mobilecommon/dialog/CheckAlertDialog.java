/*
 * Builds a modal confirm dialog that can show an optional check row. The nested Builder collects
 * strings resolved from resource ids, listeners and flags. Its create() method builds the dialog,
 * then pushes those values in through the dialog's private setters in a fixed order. The dialog
 * holds three content areas: a normal message area, an edit area with an input field, and the
 * check row. setEditMode runs first and setCheckLayoutVisible second, so the later call decides
 * what stays visible. Tapping the check label or box flips the box and reports the new state.
 * Tapping either bottom button dismisses the dialog before calling that button's listener.
 */
package com.mm.android.mobilecommon.dialog;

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

import com.mm.android.mobilecommon.R;

/**
 * The dialog listens for its own two bottom buttons through onClick, while the check row uses
 * separate anonymous listeners.
 */
public class CheckAlertDialog extends Dialog implements View.OnClickListener {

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
    /**
     * These are filled by setConfirmButton and setCancelButton and may stay null, in which case a
     * button press only dismisses the dialog.
     */
    private OnCheckAlertButtonClickListener confirmListener;
    private OnCheckAlertButtonClickListener cancelListener;
    //是否是输入模式
    private boolean editMode;
    /**
     * The context is kept to resolve colors whenever the input text, edit mode or check row
     * changes the confirm button's color.
     */
    private Context context;
    private LinearLayout checkLayout;
    private ImageView checkBox;
    private TextView checkText;
    private TextView checkMessageView;
    private OnCheckChangedListener checkListener;
    private boolean checkLayoutVisible;
    /**
     * This holds the initial check state, which is still false when initViews runs from the
     * constructor, so only setChecked applies a Builder value.
     */
    private boolean checked;


    /**
     * The dialog starts non-cancelable, and Builder.create then applies its own cancelable and
     * touch-outside flags, which also default to false.
     */
    public CheckAlertDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.common_choose_alertdialog_layout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // initViews needs the layout set above, since every findViewById call searches that
        // content.
        initViews();
    }

    private void initViews() {
        normalModeView = findViewById(R.id.common_alertdialog_noraml_mode);
        editModeView = findViewById(R.id.common_alertdialog_edit_mode);

        messageView = (TextView) findViewById(R.id.common_alertdialog_msg);
        cancelButton = (TextView) findViewById(R.id.common_alertdialog_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.common_alertdialog_confirm);
        confirmButton.setOnClickListener(this);
        dividerLine = findViewById(R.id.common_alertdialog_line);
        editTipsView = (TextView) findViewById(R.id.common_alertdialog_editext_tips);
        editText = (EditText) findViewById(R.id.common_alertdialog_editext);
        // Confirm is enabled only while the field is non-empty: typing "a" gives the confirm color
        // and enables it, and deleting back to "" greys it out and disables it.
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
                    confirmButton.setTextColor(context.getResources().getColor(R.color.mobile_common_alert_dialog_confirm_color));
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setTextColor(context.getResources().getColor(R.color.mobile_common_alert_dialog_cancel_text_color));
                    confirmButton.setEnabled(false);
                }

            }
        });
        checkLayout = (LinearLayout) findViewById(R.id.check_layout);
        checkBox = (ImageView) findViewById(R.id.check);
        checkText = (TextView) findViewById(R.id.check_text);
        checkMessageView = (TextView) findViewById(R.id.check_alertdialog_msg);
        // 选择框默认选中状态
        if (checked) {
            // This runs from the constructor while checked is still false, so the box first
            // appears unselected with the default image.
            checkBox.setSelected(true);
            checkBox.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
        } else {
            checkBox.setSelected(false);
            checkBox.setImageResource(R.drawable.mobile_common_checkbox_small_default);
        }
        // 选择框点击事件
        checkText.setOnClickListener(new View.OnClickListener() {
            // The label and the box share the same toggle, so a tap on either flips the single
            // state held in checkBox.isSelected().
            @Override
            public void onClick(View v) {
                // 状态改变
                if (checkBox.isSelected()) {
                    // The image is chosen from the old selected state before the flip below, so a
                    // box that was selected shows the default image and then becomes unselected.
                    checkBox.setImageResource(R.drawable.mobile_common_checkbox_small_default);
                } else {
                    checkBox.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
                }
                checkBox.setSelected(!checkBox.isSelected());
                // The listener receives the state after the flip, so a box that was unchecked
                // reports true.
                if (checkListener != null)
                    checkListener.onCheckChanged(CheckAlertDialog.this, checkBox.isSelected());
            }
        });
        // 选择框点击事件
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 状态改变
                if (checkBox.isSelected()) {
                    checkBox.setImageResource(R.drawable.mobile_common_checkbox_small_default);
                } else {
                    checkBox.setImageResource(R.drawable.mobile_common_checkbox_small_checked);
                }
                checkBox.setSelected(!checkBox.isSelected());
                if (checkListener != null)
                    checkListener.onCheckChanged(CheckAlertDialog.this, checkBox.isSelected());
            }
        });
    }

    private void setMessage(CharSequence message) {
        // The text goes to the edit tips view in edit mode and to the normal message view
        // otherwise, so setEditMode must already have run, as it has in create().
        if (editMode) {
            editTipsView.setText(message);
        } else {
            messageView.setText(message);
        }
    }

    /**
     * The check message has its own view regardless of mode, and a null from an unset Builder
     * field leaves the view showing empty text.
     */
    private void setCheckMessage(String message) {
        checkMessageView.setText(message);
    }


    /**
     * This always makes the check row visible whatever the text is, and create() calls
     * setCheckLayoutVisible afterwards, which has the final say.
     */
    private void setCheckText(String checkTextStr, OnCheckChangedListener listener) {
        checkLayout.setVisibility(View.VISIBLE);
        checkText.setText(checkTextStr);
        this.checkListener = listener;
    }

    /**
     * An empty or null label hides the cancel button and the divider, so a Builder with no cancel
     * text shows a single confirm button. The listener is stored either way.
     */
    private void setCancelButton(String text, OnCheckAlertButtonClickListener listener) {
        this.cancelListener = listener;
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        } else {
            cancelButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * The same rule holds on the confirm side: no text hides confirm and the divider.
     */
    private void setConfirmButton(String text, OnCheckAlertButtonClickListener listener) {
        this.confirmListener = listener;
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        } else {
            confirmButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * This only swaps the normal and edit areas and sets the confirm color; in edit mode confirm
     * starts grey, matching an empty input.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            normalModeView.setVisibility(View.GONE);
            editModeView.setVisibility(View.VISIBLE);
            confirmButton.setTextColor(context.getResources().getColor(R.color.mobile_common_alert_dialog_cancel_text_color));
        } else {
            normalModeView.setVisibility(View.VISIBLE);
            editModeView.setVisibility(View.GONE);
            confirmButton.setTextColor(context.getResources().getColor(R.color.mobile_common_alert_dialog_confirm_color));
        }
    }

    /**
     * Showing the check row hides both the normal and edit areas and restores the confirm color,
     * overriding whatever setEditMode set before it. Hiding the row leaves those areas untouched.
     */
    private void setCheckLayoutVisible(boolean checkLayoutVisible) {
        this.checkLayoutVisible = checkLayoutVisible;
        if (checkLayoutVisible) {
            normalModeView.setVisibility(View.GONE);
            editModeView.setVisibility(View.GONE);
            confirmButton.setTextColor(context.getResources().getColor(R.color.mobile_common_alert_dialog_confirm_color));
            checkLayout.setVisibility(View.VISIBLE);
        } else {
            checkLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Each button calls dismiss() first and then its listener, with which set to 0 for cancel and
     * 1 for confirm.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_alertdialog_cancel) {
            dismiss();
            if (null != cancelListener) {
                cancelListener.onClick(this, 0);
            }
        }
        if (id == R.id.common_alertdialog_confirm) {
            dismiss();
            if (null != confirmListener) {
                confirmListener.onClick(this, 1);
            }
        }
    }

    /**
     * This is public so callers can change the state after create(). It updates the field, the
     * selected flag and the image together so the picture matches isSelected(), and it does not
     * notify checkListener.
     */
    public void setChecked(boolean checked){
        this.checked = checked;
        // 同步选择框显示状态
        checkBox.setSelected(checked);
        checkBox.setImageResource(checked ? R.drawable.mobile_common_checkbox_small_checked
                : R.drawable.mobile_common_checkbox_small_default);
    }

    /**
     * Each setter stores a value and returns this for chaining, and nothing reaches a dialog until
     * create() runs.
     */
    public static class Builder {
        private Context context;
        private boolean editMode = false;
        private boolean cancelable = false;
        private CharSequence message;
        private String confirmText;
        private String cancelText;
        private OnCheckAlertButtonClickListener confirmListener;
        private OnCheckAlertButtonClickListener cancelListener;
        private boolean canceledOnTouchOutside = false;
        private String checkText;
        private OnCheckChangedListener checkListener;
        /**
         * 是否显示选择框
         */
        private boolean checkLayoutVisible;
        private String checkMessage;
        private boolean checked;

        public Builder(Context context) {
            this.context = context;

        }

        /**
         * The string is resolved at call time with the builder's context, so the resource id must
         * exist when this is called.
         */
        public Builder setCheckMessage(@StringRes int messageId) {
            this.checkMessage = context.getResources().getString(messageId);
            return this;
        }

        /** The dialog's message is the text above the check row. */
        public Builder setMessage(@StringRes int messageId) {
            return setCheckMessage(messageId);
        }

        /**
         * This is an alias for setCheckLayoutVisible.
         */
        public Builder showCheckBox(boolean visible) {
            return setCheckLayoutVisible(visible);
        }

        /**
         * Positive maps to the confirm button.
         */
        public Builder setPositiveButton(int confirmTextId, OnCheckAlertButtonClickListener listener) {
            return setConfirmButton(confirmTextId, listener);
        }

        /**
         * Negative maps to the cancel button.
         */
        public Builder setNegativeButton(int cancelTextId, OnCheckAlertButtonClickListener listener) {
            return setCancelButton(cancelTextId, listener);
        }

        /**
         * create() hands both the label and the listener to the dialog, but the final visibility
         * of the row comes from checkLayoutVisible, not from this call.
         */
        public Builder setCheckText(@StringRes int checkTextId, OnCheckChangedListener listener) {
            this.checkText = context.getResources().getString(checkTextId);
            this.checkListener = listener;
            return this;
        }

        public Builder setCancelButton(int cancelTextId, OnCheckAlertButtonClickListener listener) {
            this.cancelText = context.getResources().getString(cancelTextId);
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The order of calls matters. setEditMode comes before setMessage so the text lands in the
         * right view. setCheckText comes before setCheckLayoutVisible so the visibility flag wins.
         * setChecked comes last to replace the default applied in the constructor.
         */
        public CheckAlertDialog create() {
            CheckAlertDialog dialog = new CheckAlertDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setEditMode(editMode);
            if (!TextUtils.isEmpty(message)) {
                dialog.setMessage(message);
            }
            // An unset cancelText is null here, which hides the cancel button and the divider.
            dialog.setCancelButton(cancelText, cancelListener);
            dialog.setConfirmButton(confirmText, confirmListener);
            dialog.setCheckText(checkText, checkListener);
            dialog.setCheckLayoutVisible(checkLayoutVisible);
            dialog.setCheckMessage(checkMessage);
            dialog.setChecked(checked);
            return dialog;
        }

        /**
         * This creates and shows the dialog in one step and returns it, so the caller can dismiss
         * it later.
         */
        public CheckAlertDialog show() {
            CheckAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public Builder setConfirmButton(int confirmTextId, OnCheckAlertButtonClickListener listener) {
            this.confirmText = context.getResources().getString(confirmTextId);
            this.confirmListener = listener;
            return this;

        }

        public Builder setCheckLayoutVisible(boolean checkLayoutVisible) {
            this.checkLayoutVisible = checkLayoutVisible;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }
    }


    /**
     * which is 0 for the cancel button and 1 for the confirm button, as passed by onClick.
     */
    public interface OnCheckAlertButtonClickListener {
        void onClick(CheckAlertDialog dialog, int which);
    }

    /**
     * isChecked is the state after the toggle.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(CheckAlertDialog dialog, boolean isChecked);
    }
}
