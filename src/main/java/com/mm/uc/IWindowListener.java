/*
 * Declares the callbacks a play window makes to its user for actions on its cells, mostly by
 * window index: selection and page changes, split changes, cell swaps and moves, long presses and
 * double clicks, PTZ and electronic zoom, translation, size changes and surface creation. The
 * boolean returns let the listener answer a call.
 */
package com.mm.uc;

/**
 * User actions on the play window's cells, by window index.
 */
public interface IWindowListener {
	/**
	 * Unkown_Value comes first, before the eight compass directions.
	 */
	enum Direction {
		Unkown_Value, Up, Down, Left, Right, Left_up, Left_down, Right_up, Right_down
	}

	/**
	 * Used here only by onPTZZoomEnd.
	 */
	enum ZoomType {
		ZOOM_IN, ZOOM_OUT
	}

	/**
	 * IMessage.onControlClick passes these together with the cell, while onControlClick here
	 * passes the window index.
	 */
	enum ControlType {
		Control_Reflash, Control_Replay, Control_Lock, Control_Open, Control_Help
	}

	enum EventType {
		Event_Remove_All_Camera
	}

	boolean onDirectionEvent(Direction direction);

	boolean onEvent(EventType eventType, String name, String detail);

	void onControlClick(int winIndex, ControlType type);

	void onEZoomBegin(int winIndex);

	void onEZoomEnd(int winIndex);

	void onEZooming(int winIndex, float scale);

	void onPTZZoomBegin(int winIndex);

	void onPTZZoomEnd(int winIndex, ZoomType zoomType);

	void onPTZZooming(int winIndex, float scale);

	boolean onTranslateBegin(int winIndex);

	void onTranslate(int winIndex, float dx, float dy);

	boolean onTranslateEnd(int winIndex);

	void onMaximineWindowSize(int winIndex, int width, int height);

	void onResumeWindowSize(int winIndex, int width, int height);

	void onMoveWindowBegin(int winIndex);

	void onMovingWindow(int winIndex, float x, float y);

	boolean onMoveWindowEnd(int winIndex, float x, float y);

	void onSlippingBegin(Direction direction);

	void onSlippingEnd(Direction direction);

	void onSwapCell(int srcIndex, int desIndex);

	boolean onWindowDBClick(int winIndex, int type);

	boolean onWindowLongPressBegin(int winIndex, Direction direction);

	boolean onWindowLongPressing(int winIndex, Direction direction);

	boolean onWindowLongPressEnd(int winIndex, Direction direction);

	boolean onWindowLongPressed(int winIndex);

	void onWindowSelected(int winIndex);

	void onWindowUnSelected(int winIndex);

	/**
	 * Takes the new index first and the old second, the reverse of
	 * IMessage.onCurrentSelecteChange.
	 */
	void onSelectWinIndexChange(int newIndex, int oldIndex);

	void onSplitNumber(int newSplit, int oldSplit, int curPage, int cause);

	void onNoMorePage(boolean isNextPage);

	void onPageChange(int newPage, int oldPage, int cause);

	void onSurfaceChanged(CellWindow cell, int winIndex);

	void onSurfaceCreated(CellWindow cell, int winIndex);
}
