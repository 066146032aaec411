/*
 * An ImageView that works as a two-state check box. It takes checked and unchecked bitmaps from
 * layout attributes and shows the one that matches the bCheck flag. The flag flips each time the
 * view gets ACTION_UP. Attribute setup, touch handling and setCheckFlag all go through
 * setCheckBitMap, which keeps the image matched to the flag.
 */
package com.mm.UIControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mm.Common.CommonUtils;

public class UCCheckView extends ImageView {
	boolean bCheck 		= false;
    Context mContext 	= null;
	Bitmap 	btCheck		= null;
	Bitmap 	btUnCheck	= null;
	
	/**
	 * This constructor reads no attributes, so both bitmaps stay null. Toggling then changes only
	 * the flag, never the image.
	 */
	public UCCheckView(Context context) {
		super(context, null, 0);
		mContext = context;
	}

	public UCCheckView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		mContext = context;
		
		setAtrributes(attrs);
	}

	public UCCheckView(Context context, AttributeSet attrs , int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		setAtrributes(attrs);
		
		setWillNotDraw(false);
	}

	/**
	 * The check attribute sets the starting state only when it equals "true", ignoring case. Any
	 * other value, or a missing one, leaves it false.
	 */
	private void setAtrributes(AttributeSet attrs) {	
		String strImagePath = CommonUtils.getAttrValue(attrs, "uncheck_src");
		strImagePath = CommonUtils.checkAtrriValueByPNG(strImagePath);

		btUnCheck = CommonUtils.loadBitmap(mContext, strImagePath);
		
		strImagePath = CommonUtils.getAttrValue(attrs, "check_src");
		strImagePath = CommonUtils.checkAtrriValueByPNG(strImagePath);
		
		btCheck = CommonUtils.loadBitmap(mContext, strImagePath);
		
		String checkStatus = CommonUtils.getAttrValue(attrs, "check");
		if ("true".equalsIgnoreCase(checkStatus)) {
			bCheck = true;
		}
		
		setCheckBitMap(bCheck);
	}
	
	// Falls back to the unchecked image when no checked image is available
	private void setCheckBitMap(boolean checked) {
		Bitmap btTemp = null;
		
		if (checked && btCheck != null) {
			btTemp = btCheck;
		} else if (btUnCheck != null) {
			btTemp = btUnCheck;
		} 
		
		// If neither bitmap loaded, the current image stays as it is. When unchecked and btUnCheck
		// is null, the code does not fall back to btCheck.
		if (btTemp != null) {
			setImageBitmap(btTemp);
		}
	}
	
	public boolean isCheck() {
		return bCheck;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Toggles on every ACTION_UP the view receives.
			bCheck = !bCheck;
			
			setCheckBitMap(bCheck);
			
			invalidate();
			break;
		}

		// Returning true for ACTION_DOWN, even when super does not consume it, makes Android keep
		// sending the gesture's later events, so the ACTION_UP that toggles arrives.
		return super.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
	}

	public void setCheckFlag(boolean checked) {
		// The bitmap is swapped only when the state really changes. The flag is set and a redraw
		// is requested either way.
		if (bCheck != checked) {
			setCheckBitMap(checked);
		}
		bCheck = checked;
		
		invalidate();
	}
}
