/*
 * Draws a pill-shaped track with a white knob at the left when closed and at the right when open.
 * The opened flag is the only state: drawing reads it, setOpened writes it and asks for a redraw,
 * and a tap goes through setOpened before reporting to the listener, if one is set.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An on/off switch. A tap toggles it and tells the listener it was opened or closed; setOpened
 * changes it without telling the listener.
 */
public class SwitchButton extends View {
    public interface OnStateChangedListener {
        void onOpen(SwitchButton v);

        void onClose(SwitchButton v);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the listener runs, so onOpen and onClose see the
                // switch already in its new state.
                setOpened(!opened);
                if (listener != null) {
                    if (opened) {
                        listener.onOpen(SwitchButton.this);
                    } else {
                        listener.onClose(SwitchButton.this);
                    }
                }
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 46 by 28 dp (92 by 56 px at density 2); resolveSize lets an exact or smaller
        // limit from the parent win.
        setMeasuredDimension(resolveSize((int) (46 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(opened ? Color.rgb(0x4c, 0xd9, 0x64) : Color.LTGRAY);
        // A corner radius of half the height makes both ends of the track semicircles.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The knob's centre sits half a height from the chosen end, and its radius is 2 dp less
        // than that, leaving a rim; at 56 px high and density 2 that is radius 24 around x 28, or
        // around the width minus 28.
        float cx = opened ? getWidth() - h / 2 : h / 2;
        canvas.drawCircle(cx, h / 2, h / 2 - inset, paint);
    }
}
