/*
 * Turns two-finger touches into zoom callbacks. A second pointer starts a zoom and each move
 * reports a scale step. Lifting a pointer ends the zoom with ZOOM if the fingers finished farther
 * apart than they began, else NONE.
 */
package com.mm.uc;

import android.view.MotionEvent;

public class CellWindowZoomDeal {
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	float zoomStartdis;
	float zoomEnddis;
	float currentScale = 1.0f;
	ICellWinow mListener;
	CellWindowZoomDeal(ICellWinow listener){
		mListener = listener;
	}
	// 触碰两点间距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public boolean dealZoomMode(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() > 1) {
				this.mode = ZOOM;
				zoomStartdis = spacing(event);
				zoomEnddis = zoomStartdis;
				this.mListener.onZoomBegin();
				return true;
			}
			break;			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			if (this.mode == ZOOM) {
				if (this.zoomEnddis > this.zoomStartdis) {
					this.mListener.onZoomEnd(ZOOM);
				} else {
					this.mListener.onZoomEnd(NONE);
				}
				this.currentScale = 1.0f;
				this.mode = NONE;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A single remaining pointer ends the zoom as NONE, even after spreading.
			if (event.getPointerCount() == 1 && this.mode == ZOOM) {
				this.mode = NONE;
				this.mListener.onZoomEnd(NONE);
				return true;
			}
			if (this.mode == ZOOM) {
				zoomEnddis = spacing(event);
				// The listener gets the change since the last move: with a start distance of 100,
				// moves to 150 and then 200 give 1.5, then 2.0/1.5, about 1.33.
				float newScale = zoomEnddis / zoomStartdis;
				newScale = newScale/currentScale;
				this.mListener.onDoingZoom(newScale);
				currentScale = zoomEnddis / zoomStartdis;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	public int getMode() {
		return this.mode;
	}
}
