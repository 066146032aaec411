/*
 * Shows a dialog without a title that has a new-password field and an optional confirm field, each
 * with an eye icon that toggles masking. OK passes both trimmed texts to the OnPasswordListener
 * and leaves the dialog open. Cancel notifies the listener and then dismisses. Every dismiss
 * clears both fields and masks them again, so the next show starts empty and hidden.
 */
package com.mm.android.direct.password;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;

public class PasswordDialog extends Dialog {

    private TextView titleText;
    private LinearLayout confirmLayout;
    private EditText newPasswordText;
    private EditText confirmPasswordText;

    private ImageView newPasswordEye;
    private ImageView confirmPasswordEye;

    private TextView okButton;
    private TextView cancelButton;

    private OnPasswordListener listener;

    public PasswordDialog(Context context) {
        super(context);
        // Android requires requestWindowFeature to be called before setContentView, so the title
        // is dropped first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 is fully transparent, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(R.layout.password_dialog_layout);

        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title);
        confirmLayout = (LinearLayout) findViewById(R.id.confirmPwdLayout);

        newPasswordText = (EditText) findViewById(R.id.password_new_text);
        confirmPasswordText = (EditText) findViewById(R.id.password_confirm_text);

        newPasswordEye = (ImageView) findViewById(R.id.newPasswordEye);
        confirmPasswordEye = (ImageView) findViewById(R.id.confirmPasswordEye);

        okButton = (TextView) findViewById(R.id.okBtn);
        cancelButton = (TextView) findViewById(R.id.cancelBtn);

        newPasswordEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor position is read before the transformation changes and restored
                // afterwards, so it stays where the user left it.
                int selectIndex = newPasswordText.getSelectionStart();
                // The eye's selected state records whether the text is currently shown in clear:
                // selecting shows it, deselecting masks it again.
                if (newPasswordEye.isSelected()) {
                    newPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPasswordEye.setSelected(false);
                } else {
                    newPasswordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPasswordEye.setSelected(true);
                }

                Selection.setSelection(newPasswordText.getText(), selectIndex);
            }
        });
        confirmPasswordEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle and cursor handling as the new-password eye, applied to the confirm
                // field.
                int selectIndex = confirmPasswordText.getSelectionStart();
                if (confirmPasswordEye.isSelected()) {
                    confirmPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordEye.setSelected(false);
                } else {
                    confirmPasswordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPasswordEye.setSelected(true);
                }

                Selection.setSelection(confirmPasswordText.getText(), selectIndex);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Both texts are trimmed, and checking them and closing the dialog is left to
                    // the listener.
                    listener.onConfirm(newPasswordText.getText().toString().trim(), confirmPasswordText.getText().toString().trim());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCancel();
                }
                // Goes through the overridden dismiss, which also clears and re-masks the fields.
                dismiss();
            }
        });
    }

    public void setTitleText(int resId) {
        if (null != titleText) {
            titleText.setText(resId);
        }
    }

    public void setListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * GONE removes the confirm row from the layout rather than leaving empty space.
     */
    public void setConfirmVisible(boolean isVisible) {
        confirmLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Clearing the text and deselecting both eyes restores the starting state for the next
        // time this same instance is shown.
        newPasswordText.setText("");
        confirmPasswordText.setText("");
        if (newPasswordEye.isSelected()) {
            newPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPasswordEye.setSelected(false);
        }
        if (confirmPasswordEye.isSelected()) {
            confirmPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPasswordEye.setSelected(false);
        }
    }

    /**
     * onConfirm receives the trimmed texts; onCancel fires before the dialog closes.
     */
    public interface OnPasswordListener {
        void onCancel();

        void onConfirm(String newPassword, String confirmPassword);
    }
}
