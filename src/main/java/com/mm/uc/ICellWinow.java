/*
 * Declares what a cell receives from its gesture and zoom helpers: move, fish-eye, translate and
 * fling gestures, each as a begin, ongoing and end call, plus zoom, double click and long click.
 * Four queries report whether PTZ, EPTZ and fish-eye control are enabled and whether the cell is
 * scaled.
 */
package com.mm.uc;

import android.view.MotionEvent;

/**
 * The gestures a cell's gesture and zoom helpers hand to the cell.
 */
public interface ICellWinow {
	boolean isEnablePTZ();

	boolean isEnableEPTZ();

	boolean isEnableFishEye();

	boolean isScaled();

	boolean onCellMoveDown(MotionEvent e);

	boolean onCellMoving(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, IWindowListener.Direction type);

	boolean onCellMoveEnd(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, IWindowListener.Direction type, boolean isMove);

	boolean onFishEyeBegin(float x, float y);

	void onFishEyeDoing(float x, float y);

	boolean onFishEyeEnd();

	boolean onTranslateBegin();

	boolean onTranslate(float x, float y);

	boolean onTranslateEnd(IWindowListener.Direction dir);

	boolean onFlingBegin(IWindowListener.Direction dir);

	boolean onFlinging(IWindowListener.Direction dir);

	boolean onFlingEnd(IWindowListener.Direction dir);

	void onZoomBegin();

	void onDoingZoom(float scale);

	void onZoomEnd(int ratio);

	void onDoubleClick();

	void onLongClick(float x, float y);
}
