package com.mm.uc;

/**
 * The rules a play window follows for its toolbar, page moves and swapping dragged cells.
 */
public interface IWindowPolicy {
	void initWindowPolicy(PlayWindow win);

	IWindowMove createMoveWindowPolicy();

	boolean isToolbarOnTop();

	boolean isWindowSwapEventHappen(CellWindow target, CellWindow moving);

	boolean isWindowSwapInMoving();

	boolean isWindowSwapInMoveEnd();

	boolean isShowSwapWindowColor();
}
