package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * A ClearEditText for passwords: its text is masked, and it can't be copied or cut out unless
 * setCopyAble(true) allows it.
 */
public class ClearPasswordEditText extends ClearEditText {
    private boolean copyAble;

    public ClearPasswordEditText(Context context) {
        this(context, null);
    }

    public ClearPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setCopyAble(boolean copyAble) {
        this.copyAble = copyAble;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (!copyAble && (id == android.R.id.copy || id == android.R.id.cut)) {
            return false;
        }
        return super.onTextContextMenuItem(id);
    }
}
