package com.mm.uc;

import android.graphics.Rect;

/**
 * The default rules: pages move one at a time, the toolbar sits where the window's attributes
 * put it, and a dragged cell swaps with the cell under its centre when it is let go.
 */
public class WindowPolicy implements IWindowPolicy {
	protected PlayWindow mPlayWin;

	@Override
	public void initWindowPolicy(PlayWindow win) {
		mPlayWin = win;
	}

	@Override
	public IWindowMove createMoveWindowPolicy() {
		return new WindowMoveByOne();
	}

	@Override
	public boolean isToolbarOnTop() {
		PlayWindowResource res = (PlayWindowResource) mPlayWin.getCustomResource();
		return res == null || res.getToolbarPosFlag();
	}

	@Override
	public boolean isWindowSwapEventHappen(CellWindow target, CellWindow moving) {
		Rect r = new Rect(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
		return r.contains((moving.getLeft() + moving.getRight()) / 2, (moving.getTop() + moving.getBottom()) / 2);
	}

	@Override
	public boolean isWindowSwapInMoving() {
		return false;
	}

	@Override
	public boolean isWindowSwapInMoveEnd() {
		return true;
	}

	@Override
	public boolean isShowSwapWindowColor() {
		return true;
	}
}
