/*
 * Pages a play window sideways by finger drag. During a drag the page window follows the finger.
 * On release it either slides a full width right or left and then runs the previous-page or
 * next-page task, or slides back to rest. lastX is -1 between drags and holds the last finger
 * position during one, so onCellMoveEnd acts only after onCellMoving has run. initWindowMove must
 * be called first to set the window and the animation helper.
 */
package com.mm.uc;

import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.mm.Common.CommonAnimation;

public class WindowMoveByOne implements IWindowMove {
	
	PlayWindow mPlayWin;
	boolean mCellMoving;
	
	CommonAnimation animatior;
	float lastX = -1;

	
	/**
	 * Returns 1 for the previous page, -1 for the next and 0 to stay. In full-width or fling mode
	 * the direction decides, and any other direction falls through to the position test, which
	 * needs a third of the width: with width 900, x = 350 gives 1, x = -200 gives 0, x = -300
	 * gives -1.
	 */
	public  int getMoveType(PlayWindow win, IWindowListener.Direction dir, boolean isFullScreen){
		
		final int width = win.getWidth();
		float x = win.getX();
		final float movePos = width / 3.0f;
		
		if(isFullScreen){
			if(dir == IWindowListener.Direction.Right || dir == IWindowListener.Direction.Right_up){
				return 1;
			}
			else if(dir == IWindowListener.Direction.Right_down){
				return 1;
			}
			else if(dir == IWindowListener.Direction.Left || dir == IWindowListener.Direction.Left_up || dir == IWindowListener.Direction.Left_down ){
				return -1;
			}
		}
		
		
		if(x < movePos && x > -1.0f * movePos){
			return 0;
		}
		else if(x >= movePos) {
			return 1;
		}
		else if(x <= -1.0f * movePos){
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Speed is one full width per 500 ms, so the duration is the remaining distance divided by it:
	 * width 1000, page at 400 and end 1000 give 600 / 2 = 300 ms.
	 */
	public long getTime(int endPos){
		float speed = mPlayWin.getWidth() / 500.0f;
		float disntace = Math.abs(endPos - mPlayWin.getPageWin().getX());
		return (long)(disntace / speed);
	}

	@Override
	public void initWindowMove(PlayWindow win) {
		mPlayWin = win;
		mCellMoving = false;
		animatior = new CommonAnimation();
	}

	@Override
	public boolean isMoving() {
		return mCellMoving;
	}

	@Override
	public boolean onCellDown(CellWindow util, MotionEvent e) {
		return false;
	}

	/**
	 * When the slide ends, the page is put back at x = 0 before the previous page task (head true)
	 * or next page task runs.
	 */
	public class MovePolicy implements Animation.AnimationListener{

		boolean mHead;
		
		MovePolicy(boolean head){
			mHead = head;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			WindowMoveHelper.setWinPostionWithX(mPlayWin.getPageWin(), 0);
			if(mHead){
				mPlayWin.getPageHandle().doPrePageTask();
			}
			else{
				mPlayWin.getPageHandle().doNextPageTask();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {}
		
	}
	
	@Override
	public boolean onCellMoveEnd(CellWindow util, MotionEvent down, MotionEvent e,
			float velocityX, float velocityY, IWindowListener.Direction dir, boolean widthFull) {
		// No drag was recorded, so nothing moves and false is returned.
		if(lastX == -1){
			return false;
		}
		
		lastX = -1;
		
		mCellMoving = false;
		
		boolean isFling = false;
		if(Math.abs(velocityX) > 1000){ // fling is enough fast
			isFling = true;
		}
		// A fast fling is treated like full-width mode, so the direction decides even after a
		// short drag.
		final int mode = getMoveType(mPlayWin.getPageWin(), dir, widthFull | isFling);
		if(1 == mode){
			Log.d("apptest", "onCellMoveEnd before");
			animatior.moveWindowWithListener(mPlayWin.getPageWin(), mPlayWin.getWidth(), 0,
					new MovePolicy(true), getTime(mPlayWin.getWidth()));
		}
		else if( -1 == mode){
			Log.d("apptest", "onCellMoveEnd next");
			animatior.moveWindowWithListener(mPlayWin.getPageWin(), -1 * mPlayWin.getWidth(), 0,
					new MovePolicy(false), getTime(-1 * mPlayWin.getWidth()));
		}
		else{
			Log.d("apptest", "onCellMoveEnd current");
			animatior.moveWindow(mPlayWin.getPageWin(), 0, 0, false);
		}
		return true;
	}
	
	@Override
	public boolean onCellMoving(CellWindow util, MotionEvent down, MotionEvent e, float velocityX,
			float velocityY, IWindowListener.Direction dir) {
		mCellMoving = true;
		// The first move only records where the finger went down, so the page starts following
		// from the second event.
		if(lastX == -1){
			lastX = down.getRawX();
			return true;
		}
		
		// The page is placed at the parent play window's x plus the finger's travel since the last
		// event; lastX then advances so each event adds only its own step.
		final int dis = (int)((int)e.getRawX() - lastX);
		final int x = (int)((PlayWindow)(util.getParent())).getX();
		WindowMoveHelper.setWinPostionWithX(mPlayWin.getPageWin(), x + dis);
		
		lastX = (int)e.getRawX();

		return false;
	}

	@Override
	public void releaseRefToPlayWindow() {
		
	}

}
