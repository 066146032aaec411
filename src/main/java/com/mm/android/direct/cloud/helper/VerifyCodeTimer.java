/*
 * Countdown for a resend-code label. Each tick disables the TextView and shows the remaining whole
 * seconds in white; on finish it restores the refetch text, makes the view clickable again and
 * turns it blue.
 */
package com.mm.android.direct.cloud.helper;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;

public class VerifyCodeTimer extends CountDownTimer{
    private TextView textView;
    private Context context;
    public VerifyCodeTimer(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.context = context;
    }

    public static String concat(String... object){
        StringBuilder sb = new StringBuilder();
        for(String s : object){
            sb.append(s);
        }
        return sb.toString();
    }
    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Integer division truncates, so 59500 ms left shows "59s".
        textView.setText(concat(String.valueOf(millisUntilFinished / 1000), "s"));
        textView.setTextColor(context.getResources().getColor(R.color.white));
    }

    @Override
    public void onFinish() {
        textView.setText(context.getResources().getString(R.string.user_verify_valid_code_refetch_valid_code));
        textView.setClickable(true);
        textView.setTextColor(context.getResources().getColor(R.color.colour_btn_blue));
    }
}
