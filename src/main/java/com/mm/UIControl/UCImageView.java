/*
 * An ImageView with a normal image and a focus image, each given as a resource id or a bitmap.
 * Touch down and move show the focus image, and any other touch action shows the normal one. For
 * each state a nonzero resource id wins over the bitmap. A state that has neither borrows the
 * other state's image. bFocus records which state was last applied, even when no image could be
 * set.
 */
package com.mm.UIControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mm.Common.CommonUtils;

public class UCImageView extends ImageView {
	int 	nNormalSrcID = 0; 
	int 	nFocusSrcID  = 0;
	
	Bitmap 	btNoramlSrc = null;
	Bitmap 	btFocusSrc  = null;
	
    Context mContext = null;
    
    boolean bTouchEnable = true;
    boolean bFocus = false;
    
	public UCImageView(Context context) {
		super(context, null, 0);
		mContext = context;
	}

	public UCImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		mContext = context;
		
		setAtrributes(attrs);
	}

	public UCImageView(Context context, AttributeSet attrs , int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		setAtrributes(attrs);
		
		setWillNotDraw(false);
	}
	
	/**
	 * Tries, in order, the focus id, the focus bitmap, the normal id and the normal bitmap. If
	 * none exist the image is unchanged, but bFocus still becomes true.
	 */
	private void doFocusImage() {
		if (nFocusSrcID == 0) {
			if (btFocusSrc != null) {
				setImageBitmap(btFocusSrc);
			} else if (nNormalSrcID != 0) {
				setImageResource(nNormalSrcID);
			} else if (btNoramlSrc != null) {
				setImageBitmap(btNoramlSrc);
			}
		} else {
			setImageResource(nFocusSrcID);
		}
		
		bFocus = true;
	}
	
	/**
	 * Mirror of doFocusImage: normal id, normal bitmap, focus id, then focus bitmap.
	 */
	private void doNormalImage() {
		if (nNormalSrcID == 0) {
			if (btNoramlSrc != null) {
				setImageBitmap(btNoramlSrc);
			} else if (nFocusSrcID != 0) {
				setImageResource(nFocusSrcID);
			} else if (btFocusSrc != null) {
				setImageBitmap(btFocusSrc);
			}
		} else {
			setImageResource(nNormalSrcID);
		}
		
		bFocus = false;
	}
	
	/**
	 * A value that resolves to a resource id is used as one. Only when getResourceID returns 0 is
	 * the value treated as a PNG path and loaded as a bitmap.
	 */
	private void setAtrributes(AttributeSet attrs) {
		String strImagePath = CommonUtils.getAttrValue(attrs, "normal_src");
		nNormalSrcID = CommonUtils.getResourceID(strImagePath, mContext);
		if (nNormalSrcID == 0) {
			strImagePath = CommonUtils.checkAtrriValueByPNG(strImagePath);
			btNoramlSrc  = CommonUtils.loadBitmap(mContext, strImagePath);
		}
		
		strImagePath = CommonUtils.getAttrValue(attrs, "focus_src");
		nFocusSrcID = CommonUtils.getResourceID(strImagePath, mContext);
		if (nFocusSrcID == 0) {
			strImagePath = CommonUtils.checkAtrriValueByPNG(strImagePath);
			btFocusSrc   = CommonUtils.loadBitmap(mContext, strImagePath);
		}
		
		doNormalImage();
	}

	
	public boolean isFocus() {
		return bFocus;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When touch is disabled the event is not consumed and super.onTouchEvent is skipped, so
		// click handling does not run either.
		if (bTouchEnable == false) {
			return false;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
		case MotionEvent.ACTION_MOVE:
			doFocusImage();
			break;
		// Covers ACTION_UP, ACTION_CANCEL and every other action, putting the normal image back.
		default:	
			doNormalImage();
		}
		postInvalidate();
		super.onTouchEvent(event);
		
		// Always consumes the event so the rest of the gesture keeps coming to this view.
		return true;
	}
	
	public void setFocusSrc(int id) {
		nFocusSrcID = id;
		btFocusSrc = null;
		
		// This also resets the view to the normal state, dropping any focus shown at the time.
		doNormalImage();
	}
	
	/**
	 * Unlike the other setters, this does not refresh the image. The new bitmap first shows at the
	 * next focus, and only because nFocusSrcID is cleared to 0.
	 */
	public void setFocusSrc(Bitmap bt) {
		btFocusSrc = bt;
		nFocusSrcID = 0;
	}
	
	public void setFocusState() {
		doFocusImage();
	}
	
	public void setNormalSrc(int id) {
		nNormalSrcID = id;
		btNoramlSrc = null;
		
		doNormalImage();
	}
	
	public void setNormalSrc(Bitmap bt) {
		nNormalSrcID = 0;
		btNoramlSrc  = bt;
		
		doNormalImage();
	}
	
	public void setNormalState() {
		doNormalImage();
	}

	public void setTouchEnable(boolean bEnable) {
		bTouchEnable = bEnable;
	}
}
