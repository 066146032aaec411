package com.mm.Common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view to a position.
 */
public class CommonAnimation {

	/** Slides the view from where it stands to x, y over time ms, then tells the listener. */
	public void moveWindowWithListener(View v, int x, int y, Animation.AnimationListener listener, long time) {
		TranslateAnimation animation = new TranslateAnimation(0, x - v.getX(), 0, y - v.getY());
		animation.setDuration(time);
		animation.setAnimationListener(listener);
		v.startAnimation(animation);
	}

	/** Puts the view at x, y, sliding it there when animate is set. */
	public void moveWindow(View v, int x, int y, boolean animate) {
		if (animate) {
			moveWindowWithListener(v, x, y, null, 300);
			return;
		}
		v.setX(x);
		v.setY(y);
	}
}
