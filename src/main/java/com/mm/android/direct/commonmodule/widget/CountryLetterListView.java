/*
 * A vertical index strip that draws a fixed list of letters in equal-height rows and reports the
 * letter under the finger while it is touched. dispatchTouchEvent maps the touch y to a row, calls
 * the listener when that row differs from the selected one, and stores the selection. onDraw then
 * bolds the selected row. Release or cancel clears the selection.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.qseeplus.R;

public class CountryLetterListView extends View {

	OnTouchingLetterChangedListener touchingLetterListener;

	String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "Y",
			"Z" };

	/**
	 * -1 means no row is selected.
	 */
	int selectedIndex = -1;

	Paint paint = new Paint();

	boolean isTouching = false;

	private Context context;
	
	public CountryLetterListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CountryLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CountryLetterListView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		int action = event.getAction();

		float touchingY = event.getY();

		int oldSelectedIndex = selectedIndex;

		OnTouchingLetterChangedListener listener = touchingLetterListener;

		// Row is y/height*count, truncated: height 500 and y 130 give 6.5, so row 6, "G".
		int index = (int) (touchingY / getHeight() * letters.length);

		switch (action) {

		case MotionEvent.ACTION_DOWN:

			isTouching = true;

			// The break only runs after the listener fires, and it falls through to store the
			// index and redraw. Without a listener, or with an out-of-range row, the method
			// returns early and the selection stays unchanged.
			if (oldSelectedIndex != index && listener != null) {

				if (index >= 0 && index < letters.length) {

					listener.onTouchingLetterChanged(letters[index]);

					break;

				}

			}

			return true;

		case MotionEvent.ACTION_MOVE:

			if (oldSelectedIndex != index && listener != null) {

				if (index >= 0 && index < letters.length) {

					listener.onTouchingLetterChanged(letters[index]);

					break;

				}

			}

			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			isTouching = false;

			// -1 removes the highlight on the redraw below.
			index = -1;

			break;

		default:

			// Other actions are consumed without changing the selection.
			return true;

		}

		selectedIndex = index;

		invalidate();

		return true;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		boolean hasTouch = isTouching;

		int height = getHeight();

		int width = getWidth();

		// Integer division leaves any remainder unused at the bottom: height 510 gives 20 px rows
		// covering 500 px.
		int singleHeight = height / letters.length;

		for (int i = 0; i < letters.length; i++) {

			paint.setColor(getResources().getColor(
					R.color.qsee_common_text_color));

			paint.setAntiAlias(true);

			// The selected row keeps the same color and is marked only by fake bold.
			if (i == selectedIndex) {

				paint.setColor(getResources().getColor(
						R.color.qsee_common_text_color));

				paint.setFakeBoldText(true);

			}

			paint.setTextSize(CommonUtils3.dipToPx(context, 12.0F));

			// Centres each letter horizontally, shifted 2 px left.
			float x = width / 2 - paint.measureText(letters[i]) / 2 - 2.0f;
			
			// The text baseline sits at the bottom of row i.
			canvas.drawText(letters[i], x, singleHeight * i + singleHeight,
					paint);

			// Reset drops the fake bold and size, so each row starts from a plain paint.
			paint.reset();

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {

		touchingLetterListener = listener;

	}

	public interface OnTouchingLetterChangedListener {

		void onTouchingLetterChanged(String string);

	}

}
