/*
 * Extends the commonmodule clear-icon edit text with one replaceable listener that gets each text
 * change together with the view it came from. The constructor adds a single TextWatcher that
 * forwards all three TextWatcher calls. The watcher reads the listener field at each call, so a
 * listener set or swapped at any time after construction takes effect at the next change.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The commonmodule clear-icon edit text (a tap on the icon clears the text) that also reports
 * its text changes, with itself, to one TextChangeListener.
 */
public class ClearEditText extends com.mm.android.direct.commonmodule.widget.ClearEditText {

    public interface TextChangeListener {
        void beforeTextChanged(EditText editText, CharSequence s, int start, int count, int after);

        void onTextChanged(EditText editText, CharSequence s, int start, int before, int count);

        void afterTextChanged(EditText editText, Editable s);
    }

    /**
     * Only one listener is held, so setting a new one replaces the old one.
     */
    private TextChangeListener textChangeListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The watcher passes ClearEditText.this along, so one listener can serve several fields
        // and tell them apart.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each forward checks for null, because the watcher is in place from construction
                // while a listener may never be set.
                if (textChangeListener != null) {
                    textChangeListener.beforeTextChanged(ClearEditText.this, s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(ClearEditText.this, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(ClearEditText.this, s);
                }
            }
        });
    }

    /** null stops the reports. */
    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }
}
