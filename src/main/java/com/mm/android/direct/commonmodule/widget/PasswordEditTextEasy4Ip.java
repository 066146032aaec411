/*
 * Password input box with a toggle icon that switches masked and visible text, and a clear icon
 * shown only while the box has focus and holds text. onFocusChange and onTextChanged keep
 * clearIconVisible up to date. onDraw paints both icons at the right edge, and onTouchEvent
 * hit-tests the same positions when the finger lifts. setIsPassWordMode can hide the toggle and
 * show the text unmasked.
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

public class PasswordEditTextEasy4Ip extends EditText implements TextWatcher, ActionMode.Callback, View.OnFocusChangeListener
{

	private boolean clearIconVisible = false;
	private boolean hasFocus;
	/**
	 * False hides the toggle icon and turns off its tap handling; only setIsPassWordMode sets it.
	 */
	private boolean toggleIconVisible = true;

	private boolean passwordMode = true;
	private Bitmap clearIcon;
	private Bitmap visibleIcon;
	private Bitmap hiddenIcon;
	private Bitmap currentIcon;
	private Paint paint;
	/**
	 * Receives focus changes through onClearFocusChange.
	 */
	private ClearEditText.OnFocusChangeEXListener focusChangeEXListener;

	private Context context;

	public PasswordEditTextEasy4Ip(Context context) {
		// Built from code, the base constructor gets a null AttributeSet.
		this(context, null);
	}

	public PasswordEditTextEasy4Ip(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
		this.context = context;
	}

	public PasswordEditTextEasy4Ip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 decodes each icon at half width and height; drawing, hit areas and
		// padding all use these reduced sizes.
		options.inSampleSize = 2;
		clearIcon = BitmapFactory.decodeResource(getResources(), R.drawable.common_list_words_delete_n, options);
		visibleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.common_body_password_open_n, options);
		hiddenIcon = BitmapFactory.decodeResource(getResources(), R.drawable.common_body_password_close_n, options);
		currentIcon = hiddenIcon;
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		setTypeface(Typeface.DEFAULT);
		paint = new Paint();
		paint.setAntiAlias(true);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	public void setOnFocusChangeEXListener(ClearEditText.OnFocusChangeEXListener listener) {
		focusChangeEXListener = listener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (focusChangeEXListener != null) {
			focusChangeEXListener.onClearFocusChange(v, hasFocus);
		}
		this.hasFocus = hasFocus;
		// The clear icon shows only with focus and non-empty text, so losing focus always hides
		// it.
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (clearIconVisible) {
				handleClearTouch(x, y);
			}
			// Skipped while the toggle icon is hidden by setIsPassWordMode.
			if (toggleIconVisible && handleToggleTouch(x, y)) {
				invalidate();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Hit area padded past the drawn toggle icon: 10 px to its left, 20 px beyond the right
	 * padding, and 20 px above and below. Returns true after switching mode.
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
			setSelection(start, end);
			return true;
		}
		return false;
	}

	/**
	 * The band where the clear icon is drawn, ending 30 px left of the toggle icon's width; that
	 * width still counts while the toggle is hidden.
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
		if (toggleIconVisible) {
			canvas.drawBitmap(currentIcon, getScrollX() + getWidth() - currentIcon.getWidth() - getPaddingRight(),
					(getHeight() - currentIcon.getHeight()) / 2, paint);
		}

		if (clearIconVisible) {
			// The x position includes the toggle icon's width, so the clear icon stays put whether
			// or not the toggle is shown.
			canvas.drawBitmap(clearIcon, getScrollX() + getWidth() - (currentIcon.getWidth() + clearIcon.getWidth() + getPaddingRight() + 30),
					(getHeight() - clearIcon.getHeight()) / 2, paint);
		}
	}

	@Override
	public int getCompoundPaddingRight() {

		// Reserves room for both icons plus 50 px, whether or not either icon is shown at the
		// moment.
		return super.getCompoundPaddingRight() + currentIcon.getWidth() + clearIcon.getWidth() + 50;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Acts only while focused, so text set on an unfocused box does not bring up the clear
		// icon.
		if (hasFocus) {
			setClearIconVisible(getText().toString().length() > 0);
		}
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

	/**
	 * true shows the toggle and masks the text; false hides the toggle and shows the text as a
	 * visible password. The typeface is reset because password input types change it.
	 */
	public void setIsPassWordMode(boolean passWord) {
		toggleIconVisible = passWord;
		int inputType;
		if (!toggleIconVisible) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		} else {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		this.setInputType(inputType);
		this.setTypeface(Typeface.DEFAULT);
	}

}
