/*
 * Draws an on/off switch from three bitmaps: two backgrounds and a thumb. The thumb follows the
 * finger while touched and snaps to one side on release. Touch events update currentX and
 * touching, and onDraw reads them together with checked to choose the background and position the
 * thumb. The view's size is fixed to the background bitmap, and the listener is told only when a
 * release flips the value.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.qseeplus.R;

public class SlipButton extends View {
    private Bitmap backgroundBitmap;// 开关背景
    private Bitmap pressedBackgroundBitmap;// 开关背景
    private Bitmap thumbBitmap;// 滑动块背景
    private Rect leftRect; // 滑块在左侧时的区域
    private Rect rightRect; // 滑块在右侧时的区域
    private boolean checked = false; // 用来表示背景开关是否按下（左边按下为false，右边按下为true）
    private boolean touching = false; // 用来判断SlipButton是否正在触摸(也就是手是否在其上面)
    private float currentX; // 当前手指x坐标
    private OnChangedListener onChangedListener;// 监听接口实例
    private boolean hasListener = false;// 是否设置监听器
    /**
     * Recorded on ACTION_DOWN and not read anywhere else in this class.
     */
    private float downX;

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化Bitmap
        initBitmaps();
    }

    /**
     * 初始化Bitmap
     */
    private void initBitmaps() {
        // background
        backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.tab_left_normal);
        pressedBackgroundBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.tab_left_pressed);
        thumbBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.thumb);
        // The two thumb rests are the bitmap's left edge and its right edge. The right rest is
        // computed from the pressed background's width.
        leftRect = new Rect(0, 0, thumbBitmap.getWidth(),
                thumbBitmap.getHeight());
        rightRect = new Rect(
                pressedBackgroundBitmap.getWidth() - thumbBitmap.getWidth(), 0,
                pressedBackgroundBitmap.getWidth(), thumbBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float x;
        Bitmap backgroundBmp;
        // 背景 根据当前位置判断背景
        if (currentX < backgroundBitmap.getWidth() / 2f) {
            backgroundBmp = pressedBackgroundBitmap;
        } else {
            backgroundBmp = backgroundBitmap;
        }
        canvas.drawBitmap(backgroundBmp, matrix, paint);
        // 滑动
        if (touching) {
            // The thumb is centered on the finger. With a 100 px background and a 40 px thumb, a
            // finger at 120 gives x = 80, which the clamp below reduces to 60.
            if (currentX >= backgroundBitmap.getWidth()) {
                x = backgroundBitmap.getWidth() - thumbBitmap.getWidth() / 2; // 减去滑块一半
            } else {
                x = currentX - thumbBitmap.getWidth() / 2;
            }
        } else {
            // Away from a touch, the thumb rests at the side given by checked, and a background is
            // drawn to match that side.
            if (checked) {
                x = this.rightRect.left;
                backgroundBmp = backgroundBitmap;
            } else {
                x = this.leftRect.left;
                backgroundBmp = pressedBackgroundBitmap;
            }
            canvas.drawBitmap(backgroundBmp, matrix, paint);
        }
        // 对滑块滑动进行异常处理
        if (x < 0) {
            x = 0;
        } else if (x > backgroundBitmap.getWidth() - thumbBitmap.getWidth()) {
            x = backgroundBitmap.getWidth() - thumbBitmap.getWidth();
        }
        // 画出滑块
        canvas.drawBitmap(thumbBitmap, x, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogHelper.d("as",
                "widthMeasureSpec: " + widthMeasureSpec + " heightMeasureSpec: "
                        + heightMeasureSpec, null);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view always takes the background bitmap's size, whatever the measure specs request.
        setMeasuredDimension(backgroundBitmap.getWidth(),
                backgroundBitmap.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogHelper.d("as", "w: " + w + " h: " + h + "oldw: " + oldw
                + "oldh: " + oldh, null);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogHelper.d("as", "down", null);
                touching = true;
                downX = event.getX();
                currentX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                LogHelper.d("as", "move", null);
                float moveX = event.getX();
                currentX = moveX;

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                LogHelper.d("as", "up", null);
                touching = false;
                boolean lastStatus = checked;
                // Only the lift position decides the result. On a 100 px background, lifting at x
                // = 50 or beyond gives checked = true.
                if (event.getX() >= (backgroundBitmap.getWidth() / 2f)) {
                    currentX = rightRect.left;
                    checked = true;
                } else {
                    currentX = leftRect.left;
                    checked = false;
                }
                // 如果设置了监听器
                if (hasListener && lastStatus != checked) {
                    onChangedListener.onChanged(checked);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogHelper.d("as", "2", null);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                LogHelper.d("as", "1", null);
                break;

            default:
                break;
        }
        return true;
    }

    // 设置开关监听器
    public void setOnChangedListener(OnChangedListener listener) {
        // hasListener is set even when the listener passed in is null.
        hasListener = true;
        this.onChangedListener = listener;
    }

    // 设置开关状态（false是左边，true是右边）
    @Override
    public void setSelected(boolean checked) {
        // Changes the state and redraws without calling the listener.
        this.checked = checked;
        invalidate();
    }

    /**
     * 监听接口
     *
     */
    public interface OnChangedListener {
        public void onChanged(boolean checked);
    }
}
