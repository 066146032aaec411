/*
 * Declares the calls a play window's cells make on the window's event handler. Each gesture a cell
 * sees arrives with that CellWindow as its first argument, so one handler serves every cell,
 * alongside touch dispatch, surface lifecycle, selection change, paging and stream speed reports.
 */
package com.mm.uc;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * What a play window's cells report to the window's event handler.
 */
public interface IMessage {
	boolean dispatchTouchEvent(MotionEvent ev);

	boolean isDraging();

	void notifyMaxResume();

	boolean onCellMoveDown(CellWindow cell, MotionEvent event);

	boolean onCellMoving(CellWindow cell, MotionEvent down, MotionEvent currentEvent, float verticalMinDistance,
			float nMinVelocity, IWindowListener.Direction eDir);

	boolean onCellMoveEnd(CellWindow cell, MotionEvent down, MotionEvent currentEvent, float verticalMinDistance,
			float nMinVelocity, IWindowListener.Direction eDir, boolean isSimpleClick);

	/**
	 * Reports a tap on one of the ControlType overlay buttons of the given cell.
	 */
	void onControlClick(CellWindow cell, IWindowListener.ControlType ctrType);

	/**
	 * Takes the old index first and the new second, the reverse of
	 * IWindowListener.onSelectWinIndexChange.
	 */
	void onCurrentSelecteChange(int oldSelectIndex, int index);

	boolean onDBCLick(CellWindow cell);

	boolean onDirectionEvent(IWindowListener.Direction direction);

	boolean onEvent(IWindowListener.EventType eventCode, String devCode, String content);

	void onZoomBegin(CellWindow cell);

	void onDoingZoom(CellWindow cell, float value);

	void onZoomEnd(CellWindow cell, int eventType);

	boolean onFishEyeBegin(CellWindow cell, float orgX, float orgY);

	void onFishEyeDoing(CellWindow cell, float orgX, float orgY);

	boolean onFishEyeEnd(CellWindow cell);

	boolean onFlingBegin(CellWindow cell, IWindowListener.Direction direction);

	void onFlinging(CellWindow cell, IWindowListener.Direction direction);

	boolean onFlingEnd(CellWindow cell, IWindowListener.Direction direction);

	boolean onLongCLick(CellWindow cell, float downX, float downY);

	void onNoMorePage(boolean isNextPage);

	/**
	 * Unlike the cell calls, names the window by index instead of passing a CellWindow.
	 */
	void onStreamSpeed(int index, int speed);

	/**
	 * The three surface calls follow the SurfaceHolder callbacks of the cell's display surface,
	 * with the cell added.
	 */
	void onSurfaceCreated(CellWindow cell, SurfaceHolder holder);

	void onSurfaceChanged(CellWindow cell, SurfaceHolder holder, int format, int width);

	void onSurfaceDestroyed(CellWindow cell, SurfaceHolder holder);

	boolean onTranslateBegin(CellWindow cell);

	boolean onTranslate(CellWindow cell, float orgX, float orgY);

	boolean onTranslateEnd(CellWindow cell);
}
