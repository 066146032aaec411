package com.mm.uc;

import android.view.View;

/**
 * Moves a play window sideways while its page is dragged.
 */
class WindowMoveHelper {
	static void setWinPostionWithX(View win, int x) {
		win.setX(x);
	}
}
