/*
 * Shows a rename prompt as a dialog fragment whose input starts with the default name and is
 * passed through a length limit on every change. onCreateView inflates the layout, wires both
 * buttons and fills the input. onViewCreated then applies the optional title, message and button
 * labels from the arguments. Confirm rejects blank input with a toast and keeps the dialog open;
 * otherwise it posts the untrimmed text and closes.
 */
package com.mm.android.mobilecommon.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;

/**
 * Rename dialog. Confirm sends the typed name to the handler given by setHandler as message what 2.
 * Reads the argument keys DEFAULT_NAME, TITLE, MESSAGE, BOTTOM_TV_LEFT and BOTTOM_TV_RIGHT.
 */
public class LocalFileRenameDialog extends BaseDialogFragment {
    /**
     * This receives the new name, and while it is null, confirm closes the dialog without sending
     * anything.
     */
    private Handler handler;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView messageView;
    private TextView titleView;
    private EditText inputEditText;
    //输入字符长度限制
    private int maxLength = 20;
    /**
     * The watcher is added only after the default name is set, so the initial text is not passed
     * through the limit.
     */
    private final TextWatcher inputWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            applyInputLimit(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The watcher is removed while the limit is applied and added back afterwards, so any edit the
     * helper makes to the field does not fire this watcher again in the middle of the change.
     */
    private void applyInputLimit(CharSequence charSequence) {
        inputEditText.removeTextChangedListener(inputWatcher);
        // The helper receives both the character length and this byte count from
        // AccountUtils.getByteCount.
        int byteCount = AccountUtils.getByteCount(charSequence.toString());
        CommonUtils2.limitEditTextInput(charSequence.length(),byteCount,inputEditText,maxLength);
        inputEditText.addTextChangedListener(inputWatcher);
    }

    /**
     * The handler must be set before confirm is tapped for the name to be delivered.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to run in onCreate, before onCreateDialog builds the dialog with that
        // theme.
        super.onCreate(savedInstanceState);
        // 设置Dialog样式
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A back press cannot close the dialog, and onViewCreated also blocks taps outside it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 设置dialog点击其它地方不能关闭
        dialog.setCancelable(false);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate view
        View view = inflater.inflate(R.layout.mobile_common_rename_dialog, container, false);
        // find views
        titleView = (TextView) view.findViewById(R.id.title);
        messageView = (TextView) view.findViewById(R.id.title1);
        // The message row starts hidden, and onViewCreated only sets its text.
        messageView.setVisibility(View.GONE);
        // init inputEditText
        inputEditText = (EditText) view.findViewById(R.id.et_user_input);
        // The field takes plain single-line text and shows an empty hint.
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputEditText.setEms(10);
        inputEditText.setHint("");
        inputEditText.setVisibility(View.VISIBLE);

        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null && inputEditText != null) {
                    // Blank means empty after trimming, so "   " shows the invalid-name toast and
                    // returns before dismiss, keeping the dialog open.
                    if (inputEditText.getText().toString().trim().isEmpty()) {
                        showToastResource(R.string.mobile_common_file_rename_invalid_null);
                        return;
                    }
                    // The untrimmed text is sent, so " a " arrives as " a ".
                    handler.obtainMessage(2, inputEditText.getText().toString()).sendToTarget();
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // getArguments() is read here without a null check, so arguments must be supplied before
        // the view is created. The cursor is then moved to the end of the name.
        inputEditText.setText(getArguments().getString("DEFAULT_NAME"));
        inputEditText.setSelection(inputEditText.getText().length());
        inputEditText.addTextChangedListener(inputWatcher);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taps outside the dialog are blocked as well; this needs getDialog(), which exists by the
        // time onViewCreated runs.
        getDialog().setCanceledOnTouchOutside(false);

        if (getArguments() != null) {
            // set title
            if (getArguments().containsKey("TITLE")) {
                Object title = getArguments().get("TITLE");
                // TITLE may be a string resource id or a literal string, and any other type leaves
                // the title as inflated.
                if (title instanceof Integer) {
                    titleView.setText(((Integer) title).intValue());
                } else if (title instanceof String) {
                    titleView.setText((String) title);
                }
            } else {
                // A missing TITLE key hides the title entirely.
                titleView.setVisibility(View.GONE);
            }
            // set message
            if (getArguments().containsKey("MESSAGE")) {
                Object message = getArguments().get("MESSAGE");
                if (message instanceof Integer) {
                    messageView.setText(((Integer) message).intValue());
                } else if (message instanceof String) {
                    messageView.setText((String) message);
                }
            }
            // set cancel button
            if (getArguments().containsKey("BOTTOM_TV_LEFT")) {
                // Button labels are read as string resource ids, and a missing key hides that
                // button, so without BOTTOM_TV_RIGHT there is no confirm button.
                int listID = getArguments().getInt("BOTTOM_TV_LEFT");
                cancelButton.setText(listID);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
            // set confirm button
            if (getArguments().containsKey("BOTTOM_TV_RIGHT")) {
                int negetiveButtonId = getArguments().getInt("BOTTOM_TV_RIGHT");
                confirmButton.setText(negetiveButtonId);
            } else {
                confirmButton.setVisibility(View.GONE);
            }
        }
    }
}
