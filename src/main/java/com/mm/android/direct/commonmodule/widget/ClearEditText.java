/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties itself when a touch is released over that icon. Construction picks the
 * icon, hides it and registers the view as its own focus listener. After that, focus changes and
 * text changes both go through setClearIconVisible, which only touches the drawables when
 * visibility actually flips. Focus changes are also passed on to the optional EX listener.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mm.android.direct.qseeplus.R;

public class ClearEditText extends EditText implements View.OnFocusChangeListener {
	private Drawable clearIcon;
	/**
	 * Starts true so the setClearIconVisible(false) call during init is not skipped by its early
	 * return.
	 */
	private boolean clearIconVisible = true;
	private boolean hasFocus;
	private OnFocusChangeEXListener focusChangeEXListener;
	
	public ClearEditText(Context context) {
		this(context, null);
	}
	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}
	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClearIcon();
	}
	private void initClearIcon() {
		// Index 2 is the right slot (left, top, right, bottom); a right drawable set in XML is
		// used as the icon, otherwise the resource is loaded.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.common_list_words_delete_n);
		}
		// The icon is shown at half its intrinsic width and height.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth()/2, clearIcon.getIntrinsicHeight()/2);
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
	}
	private void setClearIconVisible(boolean visible) {
		if (clearIconVisible == visible) {
			return;
		}
		clearIconVisible = visible;
		// Clears any error shown on the field before the right drawable is replaced.
		setError(null);
		// Only the right slot changes; the left, top and bottom drawables are passed back
		// unchanged.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (focusChangeEXListener != null) {
			focusChangeEXListener.onClearFocusChange(v, hasFocus);
		}
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}
	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		// Text set while unfocused leaves the icon as it is; onFocusChange checks the text again
		// when focus arrives.
		if (hasFocus) {
			setClearIconVisible(text.length() > 0);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A hidden icon leaves the slot null, so taps there do nothing.
			if (getCompoundDrawables()[2] != null) {
				// The hit area runs from the start of the right drawable area to the right
				// padding: width 300, paddingRight 10 and totalPaddingRight 60 accept x between
				// 240 and 290.
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				if (touchable) {
					this.setText("");
				}
			}
		}
	
		// The event still reaches EditText, so normal cursor and focus handling continue after a
		// clear.
		return super.onTouchEvent(event);
	}
	public void setOnFocusChangeEXListener(OnFocusChangeEXListener focusChangeEXListener) {
		this.focusChangeEXListener = focusChangeEXListener;
	}
	
	public interface OnFocusChangeEXListener {
		void onClearFocusChange(View view, boolean hasFocus);
	}
	
}
