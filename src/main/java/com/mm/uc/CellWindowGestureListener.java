/*
 * Turns gesture callbacks into cell-window actions. A single-pointer down within 300 ms of the
 * last counts as a double click, and each scroll is sorted into one of eight directions. When
 * fish-eye is enabled, a scroll drives translation if the view is scaled and fish-eye tracking
 * otherwise; PTZ drives fling-style moves, EPTZ drives translation, and with no mode enabled the
 * cell simply moves. Pairs of begin and dealt flags record whether the window accepted a begin
 * call, so later scrolls continue that action. onFling calls doEndTask to close whichever action
 * is open, and onDown clears the flags at the start of each gesture.
 */
package com.mm.uc;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CellWindowGestureListener
	implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{			
	boolean bDealFlag = false;
	/**
	 * getDirection also uses twice the distance, 70, as the limit on off-axis drift for the
	 * straight directions.
	 */
	private static final int FLING_MIN_DISTANCE = 35;
	private static final int FLING_MIN_VELOCITY = 15;
	/**
	 * A begin flag means a begin call was made for this gesture; the matching dealt flag means the
	 * window accepted it and takes further updates.
	 */
	boolean bFlingBegin = false;
	boolean bFlingDealFlag = false;
	boolean bTranslateBegin = false;
	boolean bTranslateDealFlag = false;
	/**
	 * Set once fish-eye tracking starts, so the end of the gesture sends onFishEyeEnd.
	 */
	boolean bFishEyeBegin = false;
	/**
	 * First direction detected in the current gesture, kept until doEndTask clears it or a double
	 * click occurs.
	 */
	IWindowListener.Direction mDirction = null;
	private ICellWinow mCellWindow = null;
	CellWindowGestureListener( ICellWinow cellWindow ){
		this.mCellWindow = cellWindow;		
	}	
	
	/**
	 * With a control mode on and either a direction, an accepted translation or fish-eye, it ends
	 * one action: fish-eye first, then fling, translation, then a plain move. It then clears the
	 * direction and returns false. Without a control mode it ends a plain move and returns true;
	 * with a mode on but nothing to end, it reports a move end with a null direction.
	 */
	public boolean doEndTask( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ){
		if(mCellWindow.isEnableEPTZ() || mCellWindow.isEnablePTZ() || mCellWindow.isEnableFishEye()){
			if(mDirction != null || bTranslateDealFlag || mCellWindow.isEnableFishEye()){
				Log.d("apptest", "doEndTask:" + mDirction);
				bDealFlag = false;			
				if (bFishEyeBegin) {
					mCellWindow.onFishEyeEnd();
					bFishEyeBegin = false;
				}else if (bFlingDealFlag){
					if ( mDirction != null ) {
						doFlingEnd(e1,e2, velocityX, velocityY,mDirction );
						bFlingDealFlag = false;
					}					
				} else if (bTranslateDealFlag ) {
					doTranslateEnd( e1,e2, velocityX, velocityY,mDirction );
					bTranslateDealFlag = false;
				}
				else if (mDirction != null) {
					mCellWindow.onCellMoveEnd(e1,e2, velocityX, velocityY, mDirction,false);
				}
				
				mDirction = null;			
				return	bDealFlag;
			}
		}
		else
		{
			mCellWindow.onCellMoveEnd(e1,e2, velocityX, velocityY, mDirction,false);
			mDirction = null;
			return true;
		}
		mCellWindow.onCellMoveEnd(e1,e2, velocityX, velocityY, mDirction,false);
	
		return false;
	}
	
	
	public void doFlingEnd(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, IWindowListener.Direction direction ) {
		if ( bFlingBegin && bFlingDealFlag ) {		
			Log.d("apptest", "translate:onFlingEnd");
			// If the window declines onFlingEnd, the gesture ends as a plain move with the
			// trailing flag set to true.
			if( !mCellWindow.onFlingEnd(direction) ){
				mCellWindow.onCellMoveEnd(e1,e2, velocityX, velocityY, direction, true);	
			}
			bFlingBegin = false;
			bFlingDealFlag = false;			
		}	
	}
	
	/**
	 * The first call asks the window to begin a fling; if it refuses, the scroll falls back to
	 * plain moving, and the begin request is retried on the next call. Once the fling is accepted,
	 * each call forwards the direction to onFlinging. Returns whether the window is handling the
	 * fling.
	 */
	public boolean doFlinging( IWindowListener.Direction direction, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if ( direction == null ) {
			return false;
		}
		if ( !bFlingBegin ) {
			bFlingDealFlag = mCellWindow.onFlingBegin( direction );	
			if ( bFlingDealFlag ) {
				Log.d("apptest", "translate:onFlingBegin:" + direction);
				bFlingBegin = true;	
			}
			else
				mCellWindow.onCellMoving(e1, e2, velocityX, velocityY, mDirction);		
		}
		else if ( bFlingBegin && bFlingDealFlag ){
			Log.i("apptest", "onFlinging:"+direction);
			mCellWindow.onFlinging( direction );
		}	
		return bFlingDealFlag;
	}
	
	public void doTranslateEnd(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, IWindowListener.Direction direction ) {
		if ( bTranslateBegin && bTranslateDealFlag ) {		
			Log.d("apptest", "onTranslateEnd");
			if (!mCellWindow.onTranslateEnd( direction )) {
				mCellWindow.onCellMoveEnd(e1,e2, velocityX, velocityY, mDirction,true);	
			}			
			bTranslateDealFlag = false;
			bTranslateBegin = false;
		}	
	}
	
	/**
	 * Follows the same begin-or-fallback pattern as doFlinging but needs no direction; once
	 * accepted, it passes the raw screen coordinates of the current point to onTranslate.
	 */
	public boolean doTranslating( IWindowListener.Direction direction, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
		if ( !bTranslateBegin ) {			
			bTranslateDealFlag = mCellWindow.onTranslateBegin();			
			if ( bTranslateDealFlag ) {
				Log.d("apptest", "translate:onTranslateBegin");
				bTranslateBegin = true;	
			}
			else
				mCellWindow.onCellMoving(e1, e2, velocityX, velocityY, mDirction);		
		}
		else if ( bTranslateBegin && bTranslateDealFlag  )
			mCellWindow.onTranslate(e2.getRawX(), e2.getRawY());	
		return bTranslateDealFlag;
	}
	
	/**
	 * Diagonals are checked first and need both axes beyond 35 with both speeds above 15; a
	 * straight direction needs one axis beyond 35 and the other under 70. Example: a move of 50
	 * left and 40 up, both fast, gives Left_up, while 50 left and 10 up gives Left.
	 */
	protected IWindowListener.Direction getDirection( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
		if((e1.getX() - e2.getX() > FLING_MIN_DISTANCE)
				&& (Math.abs(velocityX) > FLING_MIN_VELOCITY)
				&&(e1.getY() - e2.getY()) > FLING_MIN_DISTANCE
				&& (Math.abs(velocityY) > FLING_MIN_VELOCITY)) {
			return IWindowListener.Direction.Left_up;
		} else if((e2.getX() - e1.getX() > FLING_MIN_DISTANCE)
				&& (Math.abs(velocityX) > FLING_MIN_VELOCITY)
				&&(e1.getY() - e2.getY()) > FLING_MIN_DISTANCE
				&& (Math.abs(velocityY) > FLING_MIN_VELOCITY)) {
			return IWindowListener.Direction.Right_up;
		} else if((e1.getX() - e2.getX() > FLING_MIN_DISTANCE)
				&& (Math.abs(velocityX) > FLING_MIN_VELOCITY)
				&& (e2.getY() - e1.getY() > FLING_MIN_DISTANCE)
				&& (Math.abs(velocityY) > FLING_MIN_VELOCITY)) {
			return IWindowListener.Direction.Left_down;
		} else if((e2.getX() - e1.getX() > FLING_MIN_DISTANCE)
				&& (Math.abs(velocityX) > FLING_MIN_VELOCITY)
				&& (e2.getY() - e1.getY() > FLING_MIN_DISTANCE)
				&& (Math.abs(velocityY) > FLING_MIN_VELOCITY)) {
			return IWindowListener.Direction.Right_down;
		} else if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY
				&& (Math.abs(e1.getY()-e2.getY()) < 2*FLING_MIN_DISTANCE)) {
			return IWindowListener.Direction.Left;
		} else if(e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY
				&& (Math.abs(e1.getY()-e2.getY()) < 2*FLING_MIN_DISTANCE)) {
			return IWindowListener.Direction.Right;
		} else if(e1.getY() - e2.getY() > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY
				&& (Math.abs(e1.getX()-e2.getX()) < 2*FLING_MIN_DISTANCE)) {
			return IWindowListener.Direction.Up;
		} else if(e2.getY() - e1.getY() > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY
				&& (Math.abs(e1.getX()-e2.getX()) < 2*FLING_MIN_DISTANCE)) {
			return IWindowListener.Direction.Down;
		}
		return null;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}
	/**
	 * Time of the previous down; it is reset to 0 after a double click or any scroll, so only taps
	 * without a scroll between them count as a double click.
	 */
	long mLastTime = 0;
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	
	@Override//用户按下触屏
	public boolean onDown(MotionEvent e) {
		bFlingBegin = false;
		bTranslateBegin = false;
		bFlingDealFlag = false;
		bTranslateDealFlag = false;
		mCellWindow.onCellMoveDown(e);
		long curTime;
		if(mLastTime == 0){
			curTime = System.currentTimeMillis();
		} else {
			curTime = System.currentTimeMillis();
			// A second single-pointer down within 300 ms fires onDoubleClick and clears the
			// timestamp, so a third tap starts afresh.
			if(curTime - mLastTime < 300 && e.getPointerCount() == 1){
				mCellWindow.onDoubleClick();
				mLastTime = 0;
				mDirction = null;
				return true;
			}
		}
		mLastTime = curTime;
		return false;
	}
	
	@Override	
			//e1操作开始位置 ,e2操作结束位置
			//velocityX  手指在触摸屏上滑动时的水平方向的速度（手指离开屏幕后由于仍有加速度因此仍是滑动状态）
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {		
		// Multi-pointer flings are ignored; otherwise the fling only ends the gesture through
		// doEndTask, and false is returned in every case.
		if (e1.getPointerCount() > 1)
			return false;
		if (e2.getPointerCount() > 1)
			return false;
		Log.d("apptest", "onFling:" + mDirction);
		doEndTask(e1,e2,velocityX,velocityY);	
		
		return false;
		
	}

	@Override//手指重触模在屏很少移动完成了长按
	public void onLongPress(MotionEvent e) {
	}
	@Override //用户在触屏上滑动
			//distanceX 刚刚我们手指按下屏幕到现在上次平滑滑动x的距离
			//distanceY	刚刚我们手指按下屏幕到现在上次平滑滑动y的距离
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (e1.getPointerCount() > 1)
			return false;
		if (e2.getPointerCount() > 1)
			return false;
		mLastTime = 0;
		// The scroll deltas fill the velocity arguments, so besides the total displacement the
		// last step must exceed 15 px on the axes tested.
		IWindowListener.Direction direction = getDirection(e1,e2,distanceX,distanceY);
		// Only the first detected direction is kept, so the gesture keeps that direction even if
		// the finger curves.
		if(mDirction == null && direction != null){
			mDirction = direction;
		}
		if(mCellWindow.isEnableEPTZ() || mCellWindow.isEnablePTZ()  || mCellWindow.isEnableFishEye()){
			// Fish-eye takes precedence over PTZ and EPTZ when more than one is enabled.
			if (mCellWindow.isEnableFishEye() ) {
				if(mCellWindow.isScaled()){
					doTranslating(mDirction,e1,e2,distanceX,distanceY);					
				}
				else
				{
					// The first unscaled scroll point begins fish-eye tracking, and later points
					// update it.
					if(bFishEyeBegin == false){
						mCellWindow.onFishEyeBegin(e2.getX(), e2.getY());
						bFishEyeBegin = true;
					} else {
						mCellWindow.onFishEyeDoing(e2.getX(), e2.getY());
					}
				}
			} else if (mCellWindow.isEnablePTZ() ){
				doFlinging(mDirction,e1,e2,distanceX,distanceY);					
			}else if (mCellWindow.isEnableEPTZ()) {
				doTranslating(mDirction,e1,e2,distanceX,distanceY);
			} 
		}	
		else
		{			
			mCellWindow.onCellMoving(e1, e2, distanceX, distanceY, mDirction);
		}
		return false;
	}

	@Override//用户轻触触屏，由一个MotionEvent ACTION_DOWN触发
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override//轻击屏幕抬起事件的触发
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	

}
