/*
 * Displays password strength as three colored bars, filled from left to right according to a
 * numeric score. The layout is inflated into this LinearLayout, and setStrength recolors the bars
 * each time it is called.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;

public class PwdStrengthBar extends LinearLayout {

    private TextView redBar;
    private TextView yellowBar;
    private TextView blueBar;

    public PwdStrengthBar(Context context) {
        this(context, null);
    }

    public PwdStrengthBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwdStrengthBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pwd_strength_bar, this);
        redBar = (TextView) view.findViewById(R.id.pwd_strength_bar_red);
        yellowBar = (TextView) view.findViewById(R.id.pwd_strength_bar_yellow);
        blueBar = (TextView) view.findViewById(R.id.pwd_strength_bar_blue);
    }

    /**
     * Red is always colored. A score of 70 or more colors all three bars. A score from 50 to 69
     * grays only blue, so 65 shows red and yellow. Anything below 50, including negative values,
     * leaves only red colored.
     */
    public void setStrength(int pwdStrenth) {
        if(pwdStrenth >= 70){
            redBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_red));
            yellowBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_yellow));
            blueBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_blue));
        }else if(pwdStrenth >= 50){
            redBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_red));
            yellowBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_yellow));
            blueBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_gray));
        }else{
            redBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_red));
            yellowBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_gray));
            blueBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_gray));
        }
    }
}
