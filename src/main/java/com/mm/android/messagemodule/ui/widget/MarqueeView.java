/*
 * A ViewFlipper that reads its settings from the MarqueeViewStyle attributes when inflated (flip
 * interval, text size, colour, single-line flag, gravity and an optional animation duration) and
 * installs the marquee in and out animations. It also holds a list of notice strings and an item
 * click listener, and getPosition reports the Integer tag of the child currently shown.
 */
package com.mm.android.messagemodule.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.mm.android.messagemodule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动滚动的公告控件
 */
public class MarqueeView extends ViewFlipper {
    private Context context;
    private List<String> notices;
    private boolean hasAnimDuration = false;
    private OnItemClickListener onItemClickListener;

    private int flipInterval = 2000;
    private int animDuration = 500;
    private int textSize = 14;
    private int textColor = 0xffffffff;
    private boolean singleLine = false;
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    @SuppressWarnings("ResourceType")
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        if (notices == null) {
            notices = new ArrayList<>();
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle, defStyleAttr, 0);
        flipInterval = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvInterval, flipInterval);
        // The duration attribute is read either way but applied to the animations only when
        // present, so otherwise each animation keeps the duration from its resource file.
        hasAnimDuration = typedArray.hasValue(R.styleable.MarqueeViewStyle_mvAnimDuration);
        singleLine = typedArray.getBoolean(R.styleable.MarqueeViewStyle_mvSingleLine, false);
        animDuration = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, animDuration);
        if (typedArray.hasValue(R.styleable.MarqueeViewStyle_mvTextSize)) {
            textSize = (int) typedArray.getDimension(R.styleable.MarqueeViewStyle_mvTextSize, textSize);
            // Converts the pixel dimension back to sp, rounding half up: 44 px at a scaled density
            // of 3 gives 14.67 + 0.5, truncated to 15.
            textSize = (int) (textSize / this.context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
        }
        textColor = typedArray.getColor(R.styleable.MarqueeViewStyle_mvTextColor, textColor);
        int gravityVal = typedArray.getInt(R.styleable.MarqueeViewStyle_mvGravity, 0);
        // 0 or any other value keeps the default left, vertically centred gravity; 1 centres and 2
        // aligns right.
        switch (gravityVal) {
            case 1:
                gravity = Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }
        typedArray.recycle();
        setFlipInterval(flipInterval);

        Animation animIn = AnimationUtils.loadAnimation(this.context, R.anim.message_module_anim_marquee_in);
        if (hasAnimDuration) {
            animIn.setDuration(animDuration);
        }
        setInAnimation(animIn);

        Animation animOut = AnimationUtils.loadAnimation(this.context, R.anim.message_module_anim_marquee_out);
        if (hasAnimDuration) {
            animOut.setDuration(animDuration);
        }
        setOutAnimation(animOut);
    }

    public List<String> getNotices() {
        return notices;
    }

    public int getPosition() {
        // The child currently shown must carry an Integer tag, or the cast or unboxing fails.
        return (int) getCurrentView().getTag();
    }

    public void setNotices(List<String> notices) {
        // Only stores the reference; no child views are built from it here.
        this.notices = notices;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
    }
}
