package com.mm.android.usermodule.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.usermodule.R;

/**
 * The verification code field: an input and a button that asks for a (new) code. After a code is
 * sent the button counts down the seconds before another may be asked for.
 */
public class ValidEditTextView extends LinearLayout {
    public interface OnRequestValidCodeListener {
        void requestValidCode();
    }

    private final EditText input;
    private final TextView requestButton;
    private OnRequestValidCodeListener listener;
    private CountDownTimer timer;

    public ValidEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        requestButton = new TextView(context);
        requestButton.setText(R.string.user_verify_valid_code_refetch_valid_code);
        requestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.requestValidCode();
                }
            }
        });
        addView(requestButton);
    }

    public void setOnRequestValidCodeListener(OnRequestValidCodeListener listener) {
        this.listener = listener;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    public String getText() {
        return input.getText().toString().trim();
    }

    public void clear() {
        input.setText("");
    }

    /** A code was sent: the button waits the given seconds, showing how many are left. */
    public void startCountDown(int seconds) {
        if (timer != null) {
            timer.cancel();
        }
        requestButton.setEnabled(false);
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long left) {
                requestButton.setText(String.valueOf(left / 1000) + "s");
            }

            @Override
            public void onFinish() {
                requestButton.setEnabled(true);
                requestButton.setText(R.string.user_verify_valid_code_refetch_valid_code);
            }
        }.start();
    }
}
