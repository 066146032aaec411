/*
 * Turns each touch point into a stick offset from the view's centre. The offset is clamped to two
 * thirds of the pad radius and stored in stickX and stickY for onDraw. toDirection then maps it to
 * one of eight directions for the listener. Each down or move event recomputes the offset from
 * scratch, so only the drawn stick carries over between events. The pad radius comes from the
 * shorter side, so the pad stays round whatever the view's proportions.
 */
package com.mm.android.direct.commonmodule.widget.rudder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.uc.IWindowListener.Direction;

/**
 * A PTZ joystick: a stick dragged inside a round pad. While held away from the centre it reports
 * the direction it points to (eight ways) and how far it is out; on release it springs back and
 * reports Unkown_Value.
 */
public class Rudder extends View {
    public interface RudderListener {
        void onRudderMove(int distance, Direction direction);
    }

    private final Paint padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RudderListener listener;
    private float stickX;
    private float stickY;

    public Rudder(Context context) {
        this(context, null);
    }

    public Rudder(Context context, AttributeSet attrs) {
        super(context, attrs);
        padPaint.setColor(Color.argb(0x60, 0xff, 0xff, 0xff));
        stickPaint.setColor(Color.WHITE);
    }

    public void setRudderListener(RudderListener listener) {
        this.listener = listener;
    }

    /**
     * For a 200x120 view this gives 60, and the stick radius (20) and reach limit (40) follow from
     * it. Before layout the size is 0, and so is every derived length.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius(), padPaint);
        // Because the offset stays within two thirds of the radius and the stick is a third of it,
        // the stick's edge stays inside the pad.
        canvas.drawCircle(cx + stickX, cy + stickY, radius() / 3, stickPaint);
    }

    /**
     * Eight sectors of 45 degrees around the centre; screen y grows downwards.
     */
    static Direction toDirection(float dx, float dy) {
        // dy is negated so that screen-up is positive for atan2. atan2's range of -180..180 is
        // then shifted into 0..360.
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        Direction[] sectors = {Direction.Right, Direction.Right_up, Direction.Up, Direction.Left_up,
                Direction.Left, Direction.Left_down, Direction.Down, Direction.Right_down};
        // Adding 22.5 centres each 45 degree sector on its direction, and the modulo folds
        // 337.5..360 back to Right. For example, dx=-10, dy=-10 (up-left on screen) gives angle
        // 135, then 157.5/45 = 3.5, truncated to 3, which is Left_up.
        return sectors[(int) (((angle + 22.5) % 360) / 45)];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled rudder declines the whole gesture, so the stick stays put and nothing is
        // reported.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the drag away mid-gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                float distance = (float) Math.hypot(dx, dy);
                float max = radius() * 2 / 3;
                // A touch beyond the limit is scaled back along the same line. With radius 60 and
                // max 40, a touch at (60,80) has distance 100 and becomes (24,32).
                if (distance > max) {
                    dx = dx * max / distance;
                    dy = dy * max / distance;
                }
                stickX = dx;
                stickY = dy;
                invalidate();
                // A touch near the centre points nowhere yet.
                if (listener != null && distance > radius() / 4) {
                    // The reported distance is capped at max. Inside the dead zone (radius/4, 15
                    // px for radius 60) the stick still moves but no call is made, so the listener
                    // keeps its last value.
                    listener.onRudderMove((int) Math.min(distance, max), toDirection(dx, dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release recentres the stick and reports a stop even if the press never left the
                // dead zone.
                stickX = 0;
                stickY = 0;
                invalidate();
                if (listener != null) {
                    listener.onRudderMove(0, Direction.Unkown_Value);
                }
                return true;
            default:
                // Other actions are consumed so the gesture stays with this view.
                return true;
        }
    }
}
