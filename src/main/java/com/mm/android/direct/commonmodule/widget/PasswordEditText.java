/*
 * Password input box that draws an eye icon at its right edge and switches between masked and
 * visible text when that icon is tapped. The icon is painted in onDraw, so getCompoundPaddingRight
 * reserves its width and onTouchEvent hit-tests taps against the same positions. A clear icon to
 * the left of the toggle is drawn and handled only while clearIconVisible is true. Focus changes
 * go to an optional listener.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mm.android.direct.qseeplus.R;

public class PasswordEditText extends EditText implements TextWatcher, ActionMode.Callback, View.OnFocusChangeListener {
	public interface OnFocusChangeExListener {
		abstract public void onFocusChanged(View view, boolean hasFocus);
	}

	private boolean clearIconVisible = false;
	private boolean hasFocus;

	/**
	 * True means masked input with the hidden icon; handleToggleTouch flips the mode, the icon and
	 * the input type together.
	 */
	private boolean passwordMode = true;
	private Bitmap clearIcon;
	private Bitmap visibleIcon;
	private Bitmap hiddenIcon;
	private Bitmap currentIcon;
	private Paint paint;
	private OnFocusChangeExListener focusChangeListener;

	public PasswordEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		clearIcon = BitmapFactory.decodeResource(getResources(), R.drawable.small_base_icon);
		visibleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.login_body_list_visible_n);
		hiddenIcon = BitmapFactory.decodeResource(getResources(), R.drawable.login_body_list_invisible_n);
		currentIcon = hiddenIcon;
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		setTypeface(Typeface.DEFAULT);
		paint = new Paint();
		paint.setAntiAlias(true);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	public void setOnFocusChangeEXListener(OnFocusChangeExListener listener) {
		focusChangeListener = listener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChanged(v, hasFocus);
		}
		this.hasFocus = hasFocus;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Icons are hit-tested only on ACTION_UP, and the event still goes to EditText, so the
		// same tap also places the cursor.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (clearIconVisible) {
				handleClearTouch(x, y);
			}
			if (handleToggleTouch(x, y)) {
				invalidate();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The hit area reaches beyond the icon: 10 px to its left, 20 px past the right padding, and
	 * 20 px above and below. With width 300, icon 40 and right padding 10, x must fall between 240
	 * and 310. Returns true after a switch so the caller redraws.
	 */
	private boolean handleToggleTouch(int x, int y) {
		int iconHeight = currentIcon.getHeight();
		int top = (getHeight() - iconHeight) / 2;

		boolean xAxisCondition = x > getWidth() - currentIcon.getWidth() - getPaddingRight() - 10
				&& x < (getWidth() - getPaddingRight() + 20);
		boolean yAxisCondition = y > top - 20 && y < top + iconHeight + 20;

		if (yAxisCondition && xAxisCondition) {
			int start = getSelectionStart();
			int end = getSelectionEnd();
			int inputType = 0;
			passwordMode = !passwordMode;

			if (passwordMode) {
				currentIcon = hiddenIcon;
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			} else {
				currentIcon = visibleIcon;
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}
			setInputType(inputType);
			setTypeface(Typeface.DEFAULT); // restore the default typeface after the input type change
			setSelection(start, end); // keep the selection after the input type change

			return true;
		}
		return false;
	}

	/**
	 * Matches where onDraw places the clear icon: a band one clear icon wide that ends 30 px left
	 * of the toggle icon, with no extra vertical margin. A hit empties the text.
	 */
	private void handleClearTouch(int x, int y) {
		int iconHeight = clearIcon.getHeight();
		int top = (getHeight() - iconHeight) / 2;

		boolean xAxisCondition = x > getWidth() - (currentIcon.getWidth() + clearIcon.getWidth() + getPaddingRight() + 30)
				&& x < getWidth() - (currentIcon.getWidth() + getPaddingRight() + 30);
		boolean yAxisCondition = y > top && y < top + iconHeight;
		if (yAxisCondition && xAxisCondition) {
			setText("");
		}
	}

	private void setClearIconVisible(boolean visible) {
		clearIconVisible = visible;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Adding getScrollX keeps the icon fixed at the visible right edge while long text scrolls
		// the view sideways.
		canvas.drawBitmap(currentIcon, getScrollX() + getWidth() - currentIcon.getWidth() - getPaddingRight(), (getHeight() - currentIcon.getHeight()) / 2, paint);
		if (clearIconVisible) {
			canvas.drawBitmap(clearIcon, getScrollX() + getWidth() - (currentIcon.getWidth() + clearIcon.getWidth() + getPaddingRight() + 30),
					(getHeight() - clearIcon.getHeight()) / 2, paint);
		}
	}

	@Override
	public int getCompoundPaddingRight() {

		// Reserves the icon width plus 25 px on the right so that text stops before the icon.
		return super.getCompoundPaddingRight() + +currentIcon.getWidth() + 25;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

}
