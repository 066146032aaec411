/*
 * Groups the callbacks one window implementation must answer. Most take a window index or cell
 * position; getWinIndexViewEx is the only one that hands something back, a Surface for the given
 * window index. The boolean results are returned to the calling native code.
 */
package com.mm.Api;

import android.view.Surface;

/**
 * What the native window and player call back on the window they serve: page, split, cell and
 * selection changes from the window, stream and record events from the player.
 */
public interface IWindowCall {
	boolean onSelectWinIndexChange(int newIndex, int oldIndex);

	void onPageChange(int newPage, int orgPage, int eventSrc, int cause);

	boolean doPageChange(int nNewPage, int nOriPage, int nEventSrc, int cause);

	boolean onNomorePage(boolean isNextpage);

	boolean doResetCellPosition(int startIndex, int endIndex);

	boolean onMoveWindowBegin(int index);

	boolean onLongClickMoveBegin(int index, float nDownRawX, float nDownRawY);

	boolean onLongClickMoving(int index, float nMoveRawX, float nMoveRawY);

	boolean onLongClickMoveEnd(int index, float nDownRawX, float nDownRawY);

	void onWindowSelected(int index);

	void onWindowUnSelected(int index);

	void onSwapCell(int srcIndex, int desIndex);

	boolean onSplitNumber(int newSplitNum, int oldSplitNum, int curPage, int cause);

	boolean doSetToolbarText(int pos, String text);

	boolean doHideFocusCell(int pos);

	boolean doShowFocusCell(int pos);

	boolean doMaxCell(int pos);

	boolean doResumeCell(int pos);

	boolean doShowPTZPic(int pos, int cellindex);

	/**
	 * Supplies the Surface that drawing for window nWinIndex goes to.
	 */
	Surface getWinIndexViewEx(int nWinIndex);

	void notifyPlay(int index);

	void notifyStop(int index);

	void onBadFile(int index);

	/**
	 * startTime and endTime are longs giving the span of the file playing in that window.
	 */
	void onFileTime(int index, long startTime, long endTime);

	void onFrameLost(int index);

	void onLoginResult(int index, int result);

	void onNetworkDisconnected(int index);

	void onPlayFinished(int index);

	void onPlayerResult(int index, int code, int eventType);

	void onPlayerTime(int index, long time);

	void onReceiveData(int index, int bytes);

	void onRecordStop(int index, int code);

	/**
	 * Reports the new coded width and height, in that order, together with the stream index they
	 * belong to.
	 */
	void onResolutionChanged(int index, int codeWidth, int codeHeight, int streamIndex);

	void onStreamPlayed(int index);

	void onStreamSpeed(int index, int speed);

	void onStreamStartRequest(int index);
}
