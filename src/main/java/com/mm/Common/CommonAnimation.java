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
	public void moveWindow(final View v, final int x, final int y, boolean animate) {
		if (animate) {
			moveWindowWithListener(v, x, y, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					v.setX(x);
					v.setY(y);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			}, 300);
			return;
		}
		v.setX(x);
		v.setY(y);
	}
}
