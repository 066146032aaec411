/*
 * Shows one bitmap in a view that the user can pan with one finger and zoom with two fingers or
 * with bigger and smaller, and reports short taps to a listener. init fits the bitmap into the
 * view, either centred with its aspect ratio kept or stretched to fill. It stores that rect as
 * baseRect, the rest position that a zoomed image must keep covering. Each gesture or button step
 * starts from a copy of displayRect kept in gestureStartRect; move and scale work out the new
 * displayRect from that copy. onDraw then stretches the bitmap into displayRect.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GestureImageView extends View {
	public interface OnGestureClickListener {
		public void onClick(View v);
	}

	public enum ScaleType {
		center, full
	}

	/**
	 * center fits the bitmap inside the view with its aspect ratio kept; full stretches it over
	 * the whole view. Only init reads this value.
	 */
	private ScaleType scaleType = ScaleType.center;
	private int widthSize, heightSize;
	/**
	 * baseRect is the fitted rest rect and the area the image must keep covering. displayRect is
	 * where the bitmap is drawn. gestureStartRect is displayRect as it stood when the current
	 * gesture or button step began, and it is the origin for move and scale.
	 */
	private RectF baseRect, displayRect, gestureStartRect;
	private Bitmap bitmap;
	private Context context;
	private Rect bitmapRect;
	private Paint paint;
	private OnGestureClickListener gestureClickListener;
	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_DRAG = 1;
	private static final int TOUCH_MOVE_PINCH = 2;
	private int touchMode = TOUCH_MODE_NONE;
	/**
	 * The total zoom against baseRect, multiplied by each pinch or button step.
	 */
	private float scale = 1.0f; // default
	private int maxScale = 8;
	/**
	 * State for one gesture: the down point, the pinch midpoint and start distance, the latest
	 * pinch ratio in newScale, and dx/dy measured from the down point.
	 */
	private float downX, downY, midX, midY, dx, dy, oldDist, newDist, newScale;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.clearShadowLayer();
		paint.setFilterBitmap(true);
		// These hold until onSizeChanged replaces them with the measured size; 250 is the
		// fallback.
		widthSize = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_width", 250);
		heightSize = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_height", 250);
	}

	private float getDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Fits a w by h image into an sw by sh area with its ratio kept and centres it on the spare
	 * axis. For a 200x100 bitmap in a 400x400 view, rate is 0.5 and 400 is not below 200, so the
	 * rect is (0,100,400,300). A 100x200 bitmap gives rate 2 and the rect (100,0,300,400).
	 */
	private RectF getCenter(int w, int h, int sw, int sh) {
		RectF rect = new RectF();
		float rate = (float) h / w;
		if (sh < sw * rate) {
			float cw = sh / rate;
			int sl = (int) (sw - cw) / 2;
			rect.set(sl, 0, (int) (sw + cw) / 2, sh);
		} else {
			float ch = sw * rate;
			int st = (int) (sh - ch) / 2;
			rect.set(0, st, sw, (int) (sh + ch) / 2);
		}
		return rect;
	}

	/**
	 * Offsets the start rect by the total travel since touch down, not by the last step, so every
	 * move event works from the same origin.
	 */
	private void move(float moveX, float moveY) {
		float left, right, top, bottom;
		left = gestureStartRect.left + moveX;
		right = gestureStartRect.right + moveX;
		top = gestureStartRect.top + moveY;
		bottom = gestureStartRect.bottom + moveY;
		// keep the previous position on an axis where the image would no longer cover the base area
		if (baseRect.left < left || baseRect.right > right) {
			left = displayRect.left;
			right = displayRect.right;
		}
		if (baseRect.top < top || baseRect.bottom > bottom) {
			top = displayRect.top;
			bottom = displayRect.bottom;
		}
		displayRect = new RectF(left, top, right, bottom);
		invalidate();
	}

	/**
	 * Scales gestureStartRect about (midX, midY): each edge becomes mid + (edge - mid) * scale. If
	 * the result lies strictly inside baseRect on an axis, the method returns false and leaves
	 * displayRect unchanged. With base 0..400 and factor 0.5 about 200, left is 100 and right is
	 * 300, so it returns false.
	 */
	private boolean scale(float scale, float midX, float midY) {
		float left, right, top, bottom;
		left = midX * (1 - scale) + gestureStartRect.left * scale;
		top = midY * (1 - scale) + gestureStartRect.top * scale;
		right = midX * (1 - scale) + gestureStartRect.right * scale;
		bottom = midY * (1 - scale) + gestureStartRect.bottom * scale;
		float dx = 0, dy = 0;
		if (baseRect.left < left && baseRect.right > right) {
			return false;
		} else if (baseRect.left < left && baseRect.right < right) {
			dx = baseRect.left - left;
		} else if (baseRect.right > right && baseRect.left > left) {
			dx = baseRect.right - right;
		}
		// A rect that slid off one side is shifted back by the gap, then its edges are clamped so
		// both base edges stay covered.
		left += dx;
		if (left > baseRect.left) {
			left = baseRect.left;
		}
		right += dx;
		if (right < baseRect.right) {
			right = baseRect.right;
		}
		if (baseRect.top < top && baseRect.bottom > bottom) {
			return false;
		} else if (baseRect.top < top && baseRect.bottom < bottom) {
			dy = baseRect.top - top;
		} else if (baseRect.bottom > bottom && baseRect.top > top) {
			dy = baseRect.bottom - bottom;
		}
		top += dy;
		if (top > baseRect.top) {
			top = baseRect.top;
		}
		bottom += dy;
		if (bottom < baseRect.bottom) {
			bottom = baseRect.bottom;
		}
		displayRect = new RectF(left, top, right, bottom);
		invalidate();
		return true;
	}

	/**
	 * The midpoint of the first two pointers, used as the pivot for the whole pinch.
	 */
	private void mid(MotionEvent event) {
		float a = event.getX(0), b = event.getX(1), c = event.getY(0), d = event.getY(1);
		midX = a + b;
		midY = c + d;
		midX /= 2;
		midY /= 2;
	}

	/**
	 * Every re-fit passes through here, so zoom and pan are lost and scale returns to 1. Without a
	 * bitmap, the view size is used for both rects.
	 */
	private void init() {
		if (null != bitmap) {
			bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			if (scaleType == ScaleType.center) {
				displayRect = getCenter(bitmap.getWidth(), bitmap.getHeight(), widthSize, heightSize); // center
			} else {
				displayRect = new RectF(0, 0, widthSize, heightSize);
			}
		} else {
			bitmapRect = new Rect(0, 0, widthSize, heightSize);
			displayRect = new RectF(0, 0, widthSize, heightSize);
		}
		baseRect = new RectF(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
		gestureStartRect = new RectF(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
		downX = 0;
		downY = 0;
		midX = 0;
		midY = 0;
		dx = 0;
		dy = 0;
		oldDist = 0;
		newDist = 0;
		newScale = 0;
		scale = 1.0f;
		touchMode = TOUCH_MODE_NONE;
		invalidate();
	}

	/**
	 * Halves the zoom about the centre of baseRect. A 2x rect centred on a 400-wide base
	 * (-200..600) becomes 0..400, and scale becomes 1. A rect that would sit inside baseRect snaps
	 * back to baseRect with scale 1.
	 */
	public void smaller() {
		if (scale(0.5f, (baseRect.left + baseRect.right) / 2, (baseRect.top + baseRect.bottom) / 2)) {
			scale *= 0.5f;
			gestureStartRect = new RectF(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
		} else {
			scale = 1.0f;
			displayRect = new RectF(baseRect.left, baseRect.top, baseRect.right, baseRect.bottom);
			invalidate();
		}
	}

	/**
	 * Doubles the zoom about the base centre from gestureStartRect, so the current pan is kept.
	 * With maxScale 8, scale 4 doubles to 8. Scale 6 would pass 8, so the rect is rebuilt from
	 * baseRect at exactly 8 and re-centred. At maxScale nothing happens, and a scale below 1
	 * counts as 1.
	 */
	public void bigger() {
		if (scale < 1.0f) {
			scale = 1.0f;
		}
		float midX = (baseRect.left + baseRect.right) / 2;
		float midY = (baseRect.top + baseRect.bottom) / 2;
		if (scale >= maxScale) {
			scale = maxScale;
			return;
		}
		if (scale * 2 > maxScale) {
			scale = maxScale;
			float left, right, top, bottom;
			left = midX * (1 - scale) + baseRect.left * scale;
			top = midY * (1 - scale) + baseRect.top * scale;
			right = midX * (1 - scale) + baseRect.right * scale;
			bottom = midY * (1 - scale) + baseRect.bottom * scale;
			displayRect = new RectF(left, top, right, bottom);
			gestureStartRect = new RectF(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
			invalidate();
		} else {
			if (scale(2, midX, midY)) {
				scale *= 2;
				gestureStartRect = new RectF(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null != bitmap) {
			// The rect is filled with the paint first, so transparent bitmap pixels show that
			// fill.
			canvas.drawRect(displayRect, paint);
			canvas.drawBitmap(bitmap, bitmapRect, displayRect, paint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Any size change re-fits the image and throws away zoom and pan.
		widthSize = w;
		heightSize = h;
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null == bitmap) {
			// With no bitmap, the event is declined so that other views can take it.
			return false;
		}
		// Measured from the last single-finger down point on every action; only dragging and the
		// tap check use these values.
		dx = event.getX() - downX;
		dy = event.getY() - downY;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		// When a second finger arrives, a drag turns into a pinch; the start distance and midpoint
		// come from pointers 0 and 1.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (scale < 1.0f) {
				scale = 1.0f;
			}
			if (event.getPointerCount() <= 1) {
				touchMode = TOUCH_MODE_DRAG;
			} else {
				touchMode = TOUCH_MOVE_PINCH;
			}
			if (touchMode == TOUCH_MODE_DRAG) {
				downX = event.getX();
				downY = event.getY();
			} else if (touchMode == TOUCH_MOVE_PINCH) {
				oldDist = getDistance(event);
				newScale = 1.0f;
				mid(event);
			}
			gestureStartRect = new RectF(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
			break;
		// Lifting any finger ends the gesture and sets the mode to NONE. The finger still down is
		// ignored until the next down event.
		case MotionEvent.ACTION_POINTER_UP:

		case MotionEvent.ACTION_UP:
			if (touchMode == TOUCH_MOVE_PINCH) {
				// Scale 2 with a final ratio of 1.5 gives 3; a ratio of 0.3 gives 0.6, which is
				// raised to 1.
				scale *= newScale;
				if (scale > maxScale) {
					scale = maxScale;
				} else if (scale < 1.0f) {
					scale = 1.0f;
				}
			} else {
				// A tap is an up event ending a drag with under 10 px horizontal travel from the
				// down point. Vertical travel is not checked.
				if (touchMode == TOUCH_MODE_DRAG && Math.abs(dx) < 10) {
					if (null != gestureClickListener) {
						gestureClickListener.onClick(this);
					}
				}
			}

			// Sets the drawn rect as the origin for the next gesture or button step.
			gestureStartRect = new RectF(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
			touchMode = TOUCH_MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_MODE_DRAG) {
				move(dx, dy);
			} else if (touchMode == TOUCH_MOVE_PINCH) {
				newDist = getDistance(event);
				// Current finger spacing over the spacing at pinch start; 300 px now against 150
				// px at the start gives 2.
				float tmpScale = newDist / oldDist;

				// Growing past maxScale is refused, but a shrink ratio is always passed on, and
				// scale() may still reject it.
				if (scale * tmpScale < maxScale || tmpScale < 1.0f) { // less than maxScale
					newScale = tmpScale;
					scale(tmpScale, midX, midY);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	// 提供外界改变资源以调整的布局
	public void setBitmap(Bitmap bmp) {
		// A first bitmap, or one of different dimensions, runs init again and resets the zoom. A
		// bitmap of the same size is swapped in and keeps zoom and pan. Passing null while a
		// bitmap is set takes the last branch and clears it.
		if (bitmap == null) {
			bitmap = bmp;
			init();
		} else if (bmp != null && (bmp.getWidth() != bitmap.getWidth() || bmp.getHeight() != bitmap.getHeight())) {
			bitmap = bmp;
			init();
		} else {
			bitmap = bmp;
			this.invalidate();
		}
	}

	public void setImageResource(int resId) {
		// When the view is empty, the resource is decoded and fitted here, then decoded again
		// through setBitmap, which finds the same size and only swaps it in.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			init();
		}
		setBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
		this.invalidate();
	}

	// only for setting max scale
	public void setMaxScale(int maxScale) {
		// Values of 1 or less are ignored, and the current scale is not re-clamped here.
		if (maxScale <= 1) {
			return;
		}
		this.maxScale = maxScale;
	}

	public void setOnGestureClickListener(OnGestureClickListener listener) {
		gestureClickListener = listener;
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		// Takes effect at once by re-fitting, which also resets zoom and pan.
		init();
	}

}
