package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit field used in the device forms' layouts.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
