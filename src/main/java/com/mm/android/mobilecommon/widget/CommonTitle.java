package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar with a left button, a centre title and a right button. A click on a part tells the
 * listener that part's id: ID_LEFT, ID_CENTER or ID_RIGHT. A part given no icon (0) is hidden.
 */
public class CommonTitle extends RelativeLayout implements View.OnClickListener {
    public static final int ID_LEFT = 0;
    public static final int ID_CENTER = 1;
    public static final int ID_RIGHT = 2;

    public interface OnTitleClickListener {
        void onTitleClick(int id);
    }

    private final TextView[] parts = new TextView[3];
    private OnTitleClickListener listener;

    public CommonTitle(Context context) {
        this(context, null);
    }

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int[] rules = {ALIGN_PARENT_LEFT, CENTER_IN_PARENT, ALIGN_PARENT_RIGHT};
        for (int i = 0; i < parts.length; i++) {
            TextView part = new TextView(context);
            part.setGravity(Gravity.CENTER);
            part.setPadding(pad, pad, pad, pad);
            part.setTag(i);
            part.setOnClickListener(this);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(rules[i]);
            params.addRule(CENTER_VERTICAL);
            addView(part, params);
            parts[i] = part;
        }
        parts[ID_CENTER].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    /**
     * Sets both button icons and the title text; 0 hides a button or empties the title.
     */
    public void initView(int leftIcon, int rightIcon, int titleRes) {
        setTitleIcons(leftIcon, rightIcon, 0);
        if (titleRes == 0) {
            setTitleTextCenter("");
        } else {
            setTitleCenter(titleRes);
        }
    }

    public void setTitle(int leftIcon, int rightIcon, int titleRes) {
        initView(leftIcon, rightIcon, titleRes);
    }

    /**
     * The left and right button icons and an icon shown before the title text.
     */
    public void setTitleIcons(int leftIcon, int rightIcon, int centerIcon) {
        setIcon(parts[ID_LEFT], leftIcon);
        setIcon(parts[ID_RIGHT], rightIcon);
        parts[ID_CENTER].setCompoundDrawablesWithIntrinsicBounds(centerIcon, 0, 0, 0);
    }

    /**
     * The left button icon in its normal, pressed and disabled states; 0 leaves a state out.
     */
    public void setLeftIcon(int normalIcon, int pressedIcon, int disabledIcon) {
        if (normalIcon == 0) {
            setIcon(parts[ID_LEFT], 0);
            return;
        }
        StateListDrawable icon = new StateListDrawable();
        if (pressedIcon != 0) {
            icon.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedIcon));
        }
        if (disabledIcon != 0) {
            icon.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(disabledIcon));
        }
        icon.addState(new int[0], getResources().getDrawable(normalIcon));
        parts[ID_LEFT].setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        parts[ID_LEFT].setVisibility(VISIBLE);
    }

    private void setIcon(TextView part, int icon) {
        part.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        part.setVisibility(icon == 0 ? INVISIBLE : VISIBLE);
    }

    public void setTitleCenter(int resId) {
        parts[ID_CENTER].setText(resId);
    }

    public void setTitleTextCenter(CharSequence text) {
        parts[ID_CENTER].setText(text);
    }

    /**
     * Enables or disables one part, given by its id; a disabled part takes no clicks.
     */
    public void setTitleEnabled(boolean enabled, int id) {
        parts[id].setEnabled(enabled);
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onTitleClick((Integer) v.getTag());
        }
    }
}
