/*
 * A horizontal slider view that draws only a thumb bitmap, read from the android:thumb attribute,
 * and maps touch x to a progress value from 0 to max. Touches compute progress as x/width*max and
 * report start, move and stop to an optional listener. Moves and setProgress rebuild the thumb
 * rectangle that onDraw paints, keeping the thumb centre at least 22 px from each edge.
 * onSizeChanged rescales the thumb position, recomputes its vertical offset and then reapplies the
 * stored progress. The only constructor reads attrs directly, so it needs a non-null attribute
 * set.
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

public class ColorSeekBar extends View{
	
	private float thumbX;
	private float thumbTop;
	private float seekBarWidth;
	private float seekBarHeight;
	private float max;
	private float progress;
	private RectF thumbRect;
	private Rect srcRect;
	private Bitmap thumbBitmap;
	private OnColorSeekBarChangeListener changeListener;
	
	public ColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.thumbTop = 0.0F;
		this.seekBarWidth = 0.0F;
		this.seekBarHeight = 0.0F;
		this.max = 100.0F;
		this.thumbX = 50.0F;
		this.progress = 0.0F;
		// Resource id of android:thumb, or 0 if the attribute is absent; onDraw draws nothing when
		// no bitmap is held.
		int n = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "thumb", 0);
		this.thumbBitmap = BitmapFactory.decodeResource(getResources(), n);
	}
	
	public float getMax() {
		return this.max;
	}
	
	public float getProgress() {
		return this.progress;
	}
	
	public float getSeekBarWidth() {
		return this.seekBarWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (this.thumbBitmap != null) {
			if (this.srcRect == null) {
				this.srcRect = new Rect(0, 0, this.thumbBitmap.getWidth(), this.thumbBitmap.getHeight());
			}
			if (this.thumbRect == null) {
				// Before any placement the thumb is centred at x 22 with the 3 px left shift: a 40
				// px bitmap spans -1 to 39.
				this.thumbRect = new RectF(22 - this.thumbBitmap.getWidth() / 2 - 3, this.thumbTop, 22 + this.thumbBitmap.getWidth() / 2 - 3, this.thumbBitmap.getHeight() + this.thumbTop);
			}
			canvas.drawBitmap(this.thumbBitmap, this.srcRect, this.thumbRect, new Paint());

		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.seekBarWidth = w;
		this.seekBarHeight = h;
		if (oldw > 0) {
			// Keep the thumb at the same relative position after a resize
			float f = (int) (this.thumbX / oldw * this.seekBarWidth);
			
			if (f < 22) {
				f = 22;
			}
			
			if (f > this.seekBarWidth - 22) {
				f = (int) (this.seekBarWidth - 22.0F);
			}
			
			this.thumbRect = new RectF((int) f - this.thumbBitmap.getWidth() / 2 - 3, this.thumbTop, this.thumbBitmap.getWidth() / 2 + (int) f - 3, this.thumbBitmap.getHeight() + this.thumbTop);
			this.thumbX = f;
		}
		// Centres the thumb vertically, then raises it by a fifth of its height: view 60 and
		// bitmap 30 give 15 - 6 = 9. Results of zero or below use 0.
		if ((this.seekBarHeight - this.thumbBitmap.getHeight()) / 2.0F - this.thumbBitmap.getHeight() / 5 > 0.0F) {
			this.thumbTop = (this.seekBarHeight - this.thumbBitmap.getHeight()) / 2.0F - this.thumbBitmap.getHeight() / 5;
		} else {
			this.thumbTop = 0.0F;
		}
		// With a positive width, this replaces the rescaled rect built above and places the thumb
		// from progress and the new thumbTop.
		setProgress(this.progress);
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// x is clamped to [0, width] before scaling: x 150 on width 300 with max 100 gives
		// progress 50.
		if (x < 0) {
			x = 0.0F;
		}
		if (x > this.seekBarWidth) {
			x = this.seekBarWidth;
		}
		this.progress = x / this.seekBarWidth * this.max;
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The listener is told before setProgress snaps the thumb to the release position.
			if (this.changeListener != null) {
				this.changeListener.onStopTrackingTouch(this);
			}
			setPressed(false);
			setProgress(this.progress);
			break;
		
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (this.changeListener != null) {
				this.changeListener.onStartTrackingTouch(this, x, this.seekBarHeight);
			}
			break;
		
		case MotionEvent.ACTION_MOVE:
			// Move draws the thumb 3 px left of the finger, and the listener gets a further 6 px
			// less: a touch at 100 reports 91 and centres the thumb at 97, before clamping.
			x = x - 3.0F;
			if (this.changeListener != null) {
				this.changeListener.onProgressChanged(this, x - (2 * 3), this.seekBarHeight, (int) this.progress);
			}
			if (x < 22) {
				x = 22.0F;
			}
			if (x > this.seekBarWidth - 22) {
				x = this.seekBarWidth - 22.0F;
			}
			this.thumbRect = new RectF(x - this.thumbBitmap.getWidth() / 2, this.thumbTop, this.thumbBitmap.getWidth() / 2 + x, this.thumbBitmap.getHeight() + this.thumbTop);
			this.thumbX = x;
			invalidate();
			break;
		
		default:
			break;
		}
		// Every touch event is consumed, including unhandled actions.
		return true;
	}
	
	public void setMax(float max) {
		// The thumb is not moved here; call setProgress afterwards to reposition it.
		this.max = max;
	}
	
	public void setOnColorSeekBarChangeListener(OnColorSeekBarChangeListener onColorSeekBarChangeListener) {
		this.changeListener = onColorSeekBarChangeListener;
	}
	
	public void setProgress(float progress) {
		// Negative values become 0; values above max are stored as given, and only the thumb
		// position is clamped below.
		if (progress < 0) {
			progress = 0.0F;
		}
		this.progress = progress;
		// Before layout the width is 0, so only the value is stored; onSizeChanged applies it
		// later.
		if (this.seekBarWidth <= 0.0F) {
			return;
		}

		// Left shift of the thumb, dropped to 0 when the thumb sits at the left limit: width 300,
		// max 100 and progress 50 give centre 150, drawn at 147.
		int i = 3;
		float f = this.progress / this.max * this.seekBarWidth;
		if (f < 22) {
			f = 22.0F;
			i = 0;
		}
		if (f > this.seekBarWidth - 22) {
			f = this.seekBarWidth - 22.0F;
		}
		this.thumbRect = new RectF(f - this.thumbBitmap.getWidth() / 2 - i, this.thumbTop, this.thumbBitmap.getWidth() / 2 + f - i, this.thumbBitmap.getHeight() + this.thumbTop);
		this.thumbX = f;
		invalidate();
	}

	public interface OnColorSeekBarChangeListener {

		void onStartTrackingTouch(ColorSeekBar seekBar, float x, float seekBarHeight);

		void onProgressChanged(ColorSeekBar seekBar, float x, float seekBarHeight,int progress);
		
		void onStopTrackingTouch(ColorSeekBar seekBar);
	}
}
