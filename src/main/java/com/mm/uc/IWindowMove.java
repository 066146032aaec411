package com.mm.uc;

import android.view.MotionEvent;

/**
 * How the play window moves between pages when a cell is dragged.
 */
public interface IWindowMove {
	void initWindowMove(PlayWindow win);

	boolean isMoving();

	boolean onCellDown(CellWindow cell, MotionEvent e);

	boolean onCellMoving(CellWindow cell, MotionEvent down, MotionEvent e, float velocityX, float velocityY,
			IWindowListener.Direction dir);

	boolean onCellMoveEnd(CellWindow cell, MotionEvent down, MotionEvent e, float velocityX, float velocityY,
			IWindowListener.Direction dir, boolean widthFull);

	void releaseRefToPlayWindow();
}
