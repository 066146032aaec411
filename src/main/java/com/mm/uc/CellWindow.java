/*
 * Hosts one video cell: a CellPlayWindow container holding the video surface and status overlays,
 * a CellWindowBar toolbar inside it, and, when the policy puts the toolbar on top, a
 * CellWindowRecord bar below the toolbar. Touch input passes through dispatchTouchEvent: zoom
 * detection first, then a 450 ms long-press timer, then a GestureDetector whose listener calls
 * back into the on* methods, and each of those forwards to the IMessage with this cell as the
 * source. Page-wide state such as selection, playing windows and PTZ support is read from the
 * parent PlayWindow's WindowControlApi, keyed by mPosition. Received byte counts feed a
 * once-per-second handler that shows and reports an averaged KB/s rate. An initCellWindow overload
 * must run before most methods, because it creates the container, toolbar, zoom helper and gesture
 * detector.
 */
package com.mm.uc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mm.Api.WindowControlApi;

@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class CellWindow extends LinearLayout implements ICellWinow, IWindow {

	// Returns null while the cell is detached; the parent must be a PlayWindow, or the cast throws
	// ClassCastException.
	public WindowControlApi getPageHandle()
	{
		PlayWindow play = (PlayWindow) getParent();
		
		if(play == null) return null;
		
		return play.getPageHandle();
	}
	
	// Set separately from the view parent and read only by onHideRecordbar; the page lookups use
	// getParent() instead.
	private PlayWindow mPlayWindow;
	
	public void setPlayWindow(PlayWindow play)
	{
		mPlayWindow = play;
	}
	
	// The what-code of the delayed long-press message that hitLongClick posts to mLongMsg.
	final private static int longClickMSG_ID = 6;

	// Number of one-second slots in the speed history; the shown rate is their sum divided by this
	// count.
	private final int STATICS_SECONDS = 4;
	// Value of nTotalBytes at the previous speed tick, so the difference is the bytes received in
	// the last second.
	long nLastBytes; 
	long nTotalBytes;
	
	int mChannelId;
	
	public int getChannelId(){
		return mChannelId;
	}
	
	public void setChannelId(int channel){
		mChannelId = channel;
	}
	
	// Sliding history of bytes per second, oldest at index 0 and newest at the last index.
	long[] nLastBytesPerSecond = new long[STATICS_SECONDS];

	@Override
	public boolean isEnablePTZ()
	{
		// Queried by cell position, not by window index; false while the cell is detached.
		if(this.getPageHandle() == null) return false;
		
		return getPageHandle().isPTZEnable(this.mPosition);
	}
	
	@Override
	public boolean isEnableEPTZ()
	{
	    PlayWindow play = (PlayWindow) getParent();
		
		if(play == null || play.getPageHandle() == null) return false;
		
		return play.getPageHandle().isEPTZEnable(this.mPosition);
	}
	
	@Override
	public boolean isEnableFishEye()
	{
		if(this.getPageHandle() == null) return false;
		
		return getPageHandle().isFishEyeEnable(this.mPosition);
	}

	
	boolean mShowFocus = false;

	boolean mIsScaled = false;
	
	// Gates only the onStreamSpeed report in mHandle; the toolbar rate text is updated whether or
	// not this is set.
	boolean isPlaying = false;
	
	public void setSendStreamSpeedFlag(boolean flag)
	{
		isPlaying = flag;
	}

	// Gesture callbacks from CellWindowGestureListener are passed on unchanged, with this cell
	// added as the source.
	@Override
	public boolean onCellMoving(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY, IWindowListener.Direction type) {
		return mMessage.onCellMoving(this, e1, e2, distanceX, distanceY, type);
	}

	@Override
	public boolean onCellMoveEnd(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
			IWindowListener.Direction type, boolean isMove) {
		return mMessage.onCellMoveEnd(this, e1, e2, velocityX, velocityY, type, isMove);
	}

	@Override
	public boolean onCellMoveDown(MotionEvent e) {
		return mMessage.onCellMoveDown(this, e);
	}

	protected IMessage getEventHandle() {
		return mMessage;
	}

	private CellPlayWindow mViewContain;
	private CellWindowBar mToolbar;
	private CellWindowRecord mRecord;
	
	CellWindowGestureListener mlistener;
	IResource mResource;
	IMessage mMessage;
	IWindowPolicy mPolicy;
	CellWindowZoomDeal mZoomDeal;
	GestureDetector mGesture;
	int mPosition;
	int mViewType;
	
	public int getPosition(){
		return mPosition;
	}
	
	public void setPosition(int mPosition)
	{
		this.mPosition = mPosition;
	}
	
	public IResource getCusResource(){
		return mResource;
	}
	
	// Fixed view ids let the record bar be placed BELOW the toolbar through a RelativeLayout rule.
	final int barID = 0x5F000010;
	final int recordID = 0x5F000011;

	// Needs mResource, mPolicy and mViewContain already set. The toolbar is added inside the
	// container, not to this layout, and brought to front so it draws over the video; the final
	// params repeat the full width and resource height.
	void initCellToolbarLayout(Context context) {
		mToolbar = getBarNewInstance(context);
		mToolbar.setId(barID);
		
		if (mPolicy.isToolbarOnTop() == false) {
			setToolbarPosOnButtom();
		} else {
			setToolbarPosOnTop();
		}

		mViewContain.addView(mToolbar);
		mToolbar.bringToFront();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mResource.getToolbarHeight());
		mToolbar.setLayoutParams(param);
	}

	private CellWindowBar getBarNewInstance(Context context) {
		return new CellWindowBar(context, this);
	}

	// Must run after initCellToolbarLayout, because the BELOW rule reads mToolbar's id. The bar
	// starts GONE and is shown by startRecordCount or showCellWindowRecord.
	void initCellRecordLayout(Context context) {
		mRecord = getRecordNewInstance(context);
		mRecord.setId(recordID);
		mViewContain.addView(mRecord);
		mRecord.bringToFront();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(2, 3, 0, 0);
		param.addRule(RelativeLayout.BELOW, mToolbar.getId());
		mRecord.setLayoutParams(param);
		mRecord.setBackgroundColor(Color.TRANSPARENT);
		mRecord.setVisibility(View.GONE);		
	}

	private CellWindowRecord getRecordNewInstance(Context context) {
		return new CellWindowRecord(context, this);
	}

	// Weight 1 lets the container take the remaining height of this LinearLayout. The cast relies
	// on addView having given it LinearLayout params.
	void initCellPlayWin(Context context) {
		addView(mViewContain);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewContain.getLayoutParams();
		params.weight = 1.0f;
		mViewContain.initCellPlayWindow();
	}

	// Builds the cell with the toolbar added to the container before the container is added to
	// this view; mResource must be set beforehand, as the four-argument constructor does.
	void initCellWindow(Context context, IMessage message, IWindowPolicy policy) {
		mMessage = message;
		mPolicy = policy;
		Log.d("apptest", "initCellWindow win: " + this + " msg:" + mMessage);
		setBackgroundColor(android.graphics.Color.GRAY);

		mViewContain = new CellPlayWindow(getContext(), mResource, this);
		
		initCellToolbarLayout(context);
		initCellPlayWin(context);

		mZoomDeal = new CellWindowZoomDeal(this);
		mlistener = new CellWindowGestureListener(this);
		mGesture = new GestureDetector(mlistener);
	}

	@Override
	public void onFishEyeDoing(float x, float y) {
		mMessage.onFishEyeDoing(this, x, y);
	}

	@Override
	public boolean onFishEyeBegin(float x, float y) {
		return mMessage.onFishEyeBegin(this, x, y);
	}

	@Override
	public boolean onFishEyeEnd() {
		return mMessage.onFishEyeEnd(this);
	}

	// The first call after onTranslateBegin only stores the point and returns false. Later calls
	// send the step scaled to the view size, with y inverted: width 400 and x going from 100 to
	// 150 gives 2*50/400 = 0.25; height 300 and y going from 100 to 130 gives -2*30/300 = -0.2.
	@Override
	public boolean onTranslate(float x, float y) {
		float centX = 0;
		float centY = 0;
		if (preX == 0 && preY == 0) {
			preX = x;
			preY = y;
			return false;
		} else {
			centX = 2 * (x - preX) / (float) getWidth();
			centY = -2 * (y - preY) / getHeight();
			boolean bRet = mMessage.onTranslate(this, centX, centY);
			preX = x;
			preY = y;
			return bRet;
		}
	}

	@Override
	public boolean onTranslateBegin() {
		// Zeroing the previous point makes the next onTranslate act as the first of the drag.
		preX = preY = 0;
		return mMessage.onTranslateBegin(this);
	}

	@Override
	public boolean onTranslateEnd(IWindowListener.Direction dir) {
		return mMessage.onTranslateEnd(this);
	}

	@Override
	public void onDoingZoom(float scale) {
		mMessage.onDoingZoom(this, scale);
	}

	@Override
	public boolean onFlingBegin(IWindowListener.Direction dir) {
		return mMessage.onFlingBegin(this, dir);
	}

	@Override
	public boolean onFlinging(IWindowListener.Direction dir) {
		// Returns true whatever the handler does.
		mMessage.onFlinging(this, dir);
		return true;
	}

	@Override
	public boolean onFlingEnd(IWindowListener.Direction dir) {
		return mMessage.onFlingEnd(this, dir);
	}

	@Override
	public void onZoomEnd(int ratio) {
		mMessage.onZoomEnd(this, ratio);
	}

	@Override
	public void onDoubleClick() {
		mMessage.onDBCLick(this);
	}

	@Override
	public void onLongClick(float x, float y) {
		mMessage.onLongCLick(this, x, y);
	}

	public void setToolbarImageVisible(int index, int id) {
		mToolbar.setToolbarImageVisible(index, id);
	}

	public void setToolbarImage(int index, String id) {
		mToolbar.setToolbarImage(index, id);
	}

	public CellWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCellWindow(context, null, null);
	}

	// Leaves the cell unbuilt; initCellWindow(IResource, IMessage, IWindowPolicy) must be called
	// before use.
	public CellWindow(Context context) {
		super(context);
	}

	public CellWindow(Context context, IResource res, IMessage message, IWindowPolicy policy) {
		super(context);
		// Stored before initCellWindow, because building the container and setting the toolbar
		// height both read it.
		mResource = res;
		initCellWindow(context, message, policy);
	}

	// Maps the position to a window index and starts or stops the container by the page's playing
	// state, so playVideo and stopVideo give the same result for the same page state.
	private void doNotifyVideoChange() {
		if (getPageHandle() == null) {
			return;
		}
		int win = getPageHandle().getWinIndexByPostion(mPosition);
		if (getPageHandle().isWinIndexPlaying(win)) {
			mViewContain.playVideo();
		} else {
			mViewContain.stopVideo();
		}
	}
	
	@Override
	public void stopVideo() {
		doNotifyVideoChange();
	}

	@Override
	public void playVideo() {		
		doNotifyVideoChange();		
	}

	// Unlike playVideo and stopVideo, these two toggle the container directly without asking the
	// page.
	@Override
	public void showPlayRander() {
		if(mViewContain == null)return;
		mViewContain.playVideo();
	}

	@Override
	public void hidePlayRander() {
		if(mViewContain == null)return;
		mViewContain.stopVideo();
	}

	// Each show method below hides the overlays that would compete with the one it shows;
	// showReplayBtn leaves the lock button as it is.
	@Override
	public void showOpenBtn() {
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().showOpenBtn();
		getCellPlayWin().hideReplayBtn();
		getCellPlayWin().hideRefreshBtn();
		getCellPlayWin().hideWaitProgress();
		getCellPlayWin().hideLockBtn();
	}

	@Override
	public void hideOpenBtn() {
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().hideOpenBtn();
	}

	@Override
	public void showLockBtn() {
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().showLockBtn();

		getCellPlayWin().hideWaitProgress();
		getCellPlayWin().hideRefreshBtn();
		getCellPlayWin().hideOpenBtn();
		getCellPlayWin().hideReplayBtn();
		
	}

	@Override
	public void hideLockBtn() {
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().hideLockBtn();
	}

	@Override
	public void showReplayBtn()
	{
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().showReplayBtn();
		getCellPlayWin().hideWaitProgress();
		getCellPlayWin().hideRefreshBtn();
		getCellPlayWin().hideOpenBtn();
	}
	
	@Override
	public void hideReplayBtn()
	{
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().hideReplayBtn();
	}

	
	@Override
	public void showRefreshBtn() {
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().showRefreshBtn();
		getCellPlayWin().hideReplayBtn();
		getCellPlayWin().hideOpenBtn();
		getCellPlayWin().hideWaitProgress();
		getCellPlayWin().hideLockBtn();		
	}

	@Override
	public void hideRefreshBtn() {
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().hideRefreshBtn();
	}

	@Override
	public void showWaitProgress() {
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().showWaitProgress();
		
		getCellPlayWin().hideReplayBtn();
		getCellPlayWin().hideRefreshBtn();
		getCellPlayWin().hideOpenBtn();
		getCellPlayWin().hideLockBtn();

	}

	@Override
	public void hideWaitProgress() {
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().hideWaitProgress();
	}

	@Override
	public void showHelpBack() {
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().showHelpBack();
	}

	@Override
	public void hideHelpBack() {
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().hideHelpBack();
	}

	// Replaces the container's params with MATCH_PARENT in both directions, which drops the weight
	// of 1 set in initCellPlayWin.
	public void setViewContainOnTop() {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mViewContain.setLayoutParams(param);
	}
	
	public void setToolbarPosOnTop(){
	}
	
	// Full width at the resource's toolbar height; requestLayout applies the new params.
	public void setToolbarPosOnButtom(){
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mResource.getToolbarHeight());
		mToolbar.setLayoutParams(param1);
		mToolbar.requestLayout();
	}

	@Override
	public void onZoomBegin() {
		mMessage.onZoomBegin(this);
	}

	public void onControlClick(IWindowListener.ControlType Control) {
		mMessage.onControlClick(this, Control);
	}

	// Gives the same result as getSurfaceView; both read the surface from mViewContain.
	@Override
	public SurfaceView getDispalyView() {
		if(this.getCellPlayWin() == null)
			return null;
		return this.getCellPlayWin().getSurfaceView();
	}

	public SurfaceView getSurfaceView() {
		if(mViewContain == null)
			return null;
		return mViewContain.getSurfaceView();
	}
	
	@Override
	public void setToolBar(RelativeLayout bar)
	{	
	}

	@Override
	public CellWindowBar getToolBar()
	{
		return mToolbar;
	}

	protected boolean isShowFocusState() {
		return mShowFocus;
	}

	// Last point seen by onTranslate; (0, 0) means no point has been recorded yet.
	float preX = 0;
	float preY = 0;

	public void lostFocusCell() {
		lostFocus();
	}

	@Override
	public boolean isScaled() {
		return mIsScaled;
	}

	public void setScaled(boolean isScaled) {
		this.mIsScaled = isScaled;
	}

	// Surface lifecycle events are logged with the cell position and forwarded to the message
	// handler.
	public void onSurfaceCreated(SurfaceHolder holder) {
		Log.d("surface", "index:"+mPosition+" onSurfaceCreated");
		mMessage.onSurfaceCreated(this, holder);
	}

	public void onSurfaceChanged(SurfaceHolder holder, int w, int h) {
		Log.d("surface", "index:"+mPosition+" onSurfaceChanged, "+w+":"+h);
		mMessage.onSurfaceChanged(this, holder, w, h);
	}

	public void onSurfaceDestroyed(SurfaceHolder holder) {
		Log.d("surface", "index:"+mPosition+" onSurfaceDestroyed");
		mMessage.onSurfaceDestroyed(this, holder);
	}

	// Needs mViewContain; hideCellWindow also works after removeViewContain has cleared it.
	protected void showCellWindow() {
		this.setVisibility(View.VISIBLE);
		mViewContain.showCellWindow();
	}

	protected void hideCellWindow() {
		this.setVisibility(View.GONE);
		if (mViewContain != null)
			mViewContain.hidPlayWindow();		
	}

	@Override
	public int getViewType() {
		return mViewType;
	}

	@Override
	public void setViewType(int type) {
		mViewType = type;
	}

	// The first call builds the cell: play container, then toolbar, then a record bar only when
	// the toolbar is on top, which needs the toolbar id. Later calls keep the existing views and
	// re-initialise the container and toolbar with the new resource and message, without adding or
	// removing a record bar.
	public void initCellWindow(IResource res, IMessage message,	IWindowPolicy policy) {
		mResource = res;
		mMessage = message;
		mPolicy = policy;
		
		setBackgroundColor(Color.TRANSPARENT);
		setOrientation(LinearLayout.VERTICAL);
		
		if(mViewContain == null)
		{
			mViewContain = new CellPlayWindow(getContext(), res, this);
	
			if(mPolicy.isToolbarOnTop())
			{
				initCellPlayWin(getContext());
				initCellToolbarLayout(getContext());
				initCellRecordLayout(getContext());
			}
			else
			{
				initCellPlayWin(getContext());
				initCellToolbarLayout(getContext());
			}
			
			mZoomDeal = new CellWindowZoomDeal(this);
			mlistener = new CellWindowGestureListener(this);
			mGesture = new GestureDetector(mlistener);
		}
		else{
			mViewContain.reInit(res, mMessage);
			mToolbar.reInit(getContext(), res);
			this.invalidate();
		}
	}
	
	// The cell takes focus only when the page's selected window maps to this position. The toolbar
	// and record bar are then refreshed from their resources.
	public void refreshCellWindow() {
		if(getPageHandle() == null) return;	
		int win = getPageHandle().getSelectWinIndex();
		if(getPageHandle().getPositionByWinIndex(win) == this.mPosition)
		{
			showFocus();
		}
		else
		{
			lostFocus();
		}
		
		if(mToolbar != null)
		{
			mToolbar.refreshToolbar();
			if(mPolicy.isToolbarOnTop() == false)
			{
				setToolbarPosOnButtom();
			}
			else
			{
				setToolbarPosOnTop();
			}
		}
		
		if(mRecord != null){
			mRecord.reLoadResource();
			mRecord.refreshRecordbar();
		}
	}
	
	public void reloadToolbarResource(){
		if(mToolbar != null){
			mToolbar.reLoadResource();
			// the record bar only exists when the toolbar is on top
			if(mRecord != null)
				mRecord.reLoadResource();
		}
	}
	
	public void reLoadReocordResource(){
		if(mRecord == null)return;
		mRecord.reLoadResource();
		mRecord.refreshRecordbar();
	}
	
	public String getCurrentRecordTime(){
		// Returned when no record bar exists, which is the case when the toolbar is not on top.
		if(mRecord == null)return "00:00:00";
        return mRecord.getCurrentRecordTime();                
	}
	
	
	// Set on a down event while zoom mode is active; while set, every event is consumed until the
	// next UP.
	boolean bFilerTouch = false;
	
	// The zoom helper sees every event first. A second pointer cancels any pending long press, and
	// a filtered gesture never reaches the long-press timer, the gesture detector or the children.
	// Always returns true, so this cell receives the whole event stream of each gesture.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean bZoomMode = mZoomDeal.dealZoomMode(ev);
		
		removeLongClickMsgInMorePoint(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			// swallow the gesture until UP once zooming has started
			if (bZoomMode) {
				bFilerTouch = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (bFilerTouch) {
				bFilerTouch = false;
				return true;
			}
			break;
		}

		if (bFilerTouch) {
			return true;
		}

		hitLongClick(ev);
		
		if(mGesture != null)
			mGesture.onTouchEvent(ev);

		// A single-pointer UP runs the listener's end task with zero velocity, so end-of-move
		// handling happens even when the detector reports no fling.
		if(ev.getAction() == MotionEvent.ACTION_UP) {
			if(ev.getPointerCount() == 1) {
				mlistener.doEndTask(ev, ev, 0, 0);
			}
		}
		
		
		super.dispatchTouchEvent(ev);

		return true;
	}

	public void hideAllBtn() {
		if (this.getCellPlayWin() == null)
			return;
		getCellPlayWin().hideWaitProgress();
		getCellPlayWin().hideReplayBtn();
		getCellPlayWin().hideRefreshBtn();
		getCellPlayWin().hideOpenBtn();
		getCellPlayWin().hideLockBtn(); 
	}

	@Override
	public void onHideRecordbar() {
		if(mPlayWindow != null)
			mPlayWindow.hideAllRecordbar();
	}

	public void setFocusCell() {
		if(mToolbar == null)return;
		mToolbar.requestFocus();
		showFocus();
	}

	public CellPlayWindow getCellPlayWin() {
		return mViewContain;
	}

	public void setRecordStartTime(String time) {
		if(mRecord != null)
			mRecord.setRecordStartTime(time);
	}

	@Override
	public boolean isLockShow() {
		if (this.getCellPlayWin() == null)
			return false;
		boolean bFlag = this.getCellPlayWin().isLockShow();
		if (bFlag == true)
			return true;
		else
			return false;
	}

	@Override
	public boolean isReplayShow() {
		if (this.getCellPlayWin() == null)
			return false;
		boolean bFlag = this.getCellPlayWin().isReplayShow();
		if (bFlag == true)
			return true;
		else
			return false;
	}

	@Override
	public boolean isWaitProgressVisibility() {
		if (this.getCellPlayWin() == null)
			return false;
		return this.getCellPlayWin().isWaitProgressVisibility();
	}

	public void cellWindowRecordGone() {
		if(mRecord == null)return;
        mRecord.setVisibility(View.GONE);		
	}
	
	// Squared distance in raw screen pixels from the down point, so 300 is about 17.3 px: dx 12
	// and dy 13 give 144 + 169 = 313, which counts as moving.
	boolean isMoving(MotionEvent ev) {
		float distence = (ev.getRawX() - mDownX)* (ev.getRawX() - mDownX)
				+ (ev.getRawY() - mDownY) * (ev.getRawY() - mDownY);

		boolean bRet = distence > 300;
		return bRet;
	}

	// Fires onLongClick at the recorded down point unless UP, a large enough move or a second
	// pointer removes the message first.
	final Handler mLongMsg = new Handler(){
		public void handleMessage(Message msg){ 
			if(msg.what == longClickMSG_ID){
				onLongClick(mDownX, mDownY);
			}
		}
	};
	
	float mDownX;
	float mDownY;
	

	public void hitLongClick(MotionEvent event){
	
		switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				// Only one timer at a time: a DOWN while a message is pending keeps the first
				// timer and its coordinates.
				if(mLongMsg.hasMessages(longClickMSG_ID) == false)
				{
					Message msg = new Message();
					msg.what = longClickMSG_ID;
					mLongMsg.sendMessageDelayed(msg, 450);
					
					mDownX = event.getRawX();
					mDownY = event.getRawY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if(mLongMsg.hasMessages(longClickMSG_ID) == true)
				{
					mLongMsg.removeMessages(longClickMSG_ID);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(isMoving(event) && mLongMsg.hasMessages(longClickMSG_ID) == true)
				{
					mLongMsg.removeMessages(longClickMSG_ID);
				}
				break;
		}
	}

	// Needs both the container and the toolbar; if either is missing, mShowFocus keeps its old
	// value.
	protected void showFocus() {

		CellWindowBar bar = mToolbar;
		
		if(mViewContain == null)return;
		if(bar == null)return;
		mShowFocus = true;
		mViewContain.showFocus();
		bar.showFocus();
	}
	
	protected void lostFocus() {

		CellWindowBar bar = mToolbar;
		
		if(mViewContain == null)return;
		if(bar == null)return;

		mShowFocus = false;
		mViewContain.lostFocus();
		bar.lostFocus();
	}

	// Takes a View visibility constant, for example View.GONE or View.INVISIBLE.
	public void hideCellWindowbar(int visiable) {
		
		mToolbar.setVisibility(visiable);
	}

	public void showCellWindowbar() {
		mToolbar.setVisibility(View.VISIBLE);
	}

	public void showCellWindowRecord() {
		if(mRecord == null)return;
        mRecord.setVisibility(View.VISIBLE);                   
        mRecord.bringToFront();				
	}

	public void showDefaultView(){

		if(this.mViewContain != null)
		{
			this.mViewContain.showDefaultView();
		}

		if(this.mToolbar != null)
		{
			this.mToolbar.showDefaultView();
		}
	}

	protected void showDictionPic(IWindowListener.Direction dir) {
		mViewContain.onFling(dir);
	}

	public void onZoom(IWindowListener.ZoomType tpye) {
		mViewContain.onZoom(tpye);
	}
	
	// Clears both handlers, which also stops the repeating speed runnable, but m_Runnable stays
	// non-null, so startCalculateStreamSpeed posts nothing new until stopCalculateStreamSpeed has
	// cleared it.
	public void removeAllMessageHandle(){
		
		if(mHandle != null)
			mHandle.removeCallbacksAndMessages(null);
		
		if(mLongMsg != null)
			mLongMsg.removeCallbacksAndMessages(null);
		
		if (mToolbar != null) {
			mToolbar.removeAllMsgHandle();
		}
		
		if (mViewContain != null) {
			mViewContain.removeAllMsgHandle();
		}
		
		if (mRecord != null) {
			mRecord.removeAllMsgHandle();
		}
	}

	Runnable  m_Runnable;
	// Setting m_Runnable to null allows a later start; the byte history, totals and isPlaying are
	// left as they are.
	public void stopCalculateStreamSpeed() {
		if(m_Runnable!=null){
			mHandle.removeCallbacks(m_Runnable);
			m_Runnable = null;
		}
		
		if(mToolbar == null)return;
        mToolbar.setToolbarBitRateText("0KB/s");
	}

	// Posts the ticker only when none exists, so repeated calls do not stack. Each run sends
	// message 0 to mHandle and schedules itself again after 1000 ms.
	public void startCalculateStreamSpeed() {
		this.isPlaying = true;

		if(m_Runnable==null){
			 m_Runnable    = new Runnable(){
	        	public void run() {
	        		mHandle.sendEmptyMessage(0);
	        		mHandle.postDelayed(this, 1000);
	        	}
			};
			mHandle.post(m_Runnable);
		}
	}

	// ticks once per second: shifts the byte history and shows the average rate
	final Handler mHandle = new Handler() {
		// Example with a history of 0, 20480, 40960 and 61440 bytes: the sum is 122880, divided by
		// 1024 that is 120, divided by 4 that is 30, so 30KB/s is shown. When the newest second
		// got no bytes the sum stays 0, and 0KB/s is shown even if earlier slots hold bytes.
		public void handleMessage(android.os.Message msg) {

			for (int i = 0; i < STATICS_SECONDS - 1; i++) {
				nLastBytesPerSecond[i] = nLastBytesPerSecond[i + 1];
			}

			nLastBytesPerSecond[STATICS_SECONDS - 1] = nTotalBytes - nLastBytes;

			int nTotalLastBytes = 0;
			if (nLastBytesPerSecond[STATICS_SECONDS - 1] > 0) {
				for (int i = 0; i < STATICS_SECONDS; i++) {
					nTotalLastBytes += nLastBytesPerSecond[i];
				}
			}

			int KBs = nTotalLastBytes / 1024 / STATICS_SECONDS;
			
			if(mToolbar == null)return;	
			mToolbar.setToolbarBitRateText(String.format("%dKB/s", KBs));
			
			// The baseline moves only after display, so the next tick measures the next second
			// alone.
			nLastBytes = nTotalBytes;

			if(isPlaying == true)
				mMessage.onStreamSpeed(mPosition, KBs);
		}
	};
	
	// Grows only; mHandle turns it into a per-second rate by subtracting nLastBytes.
	public void refreshReceivingBytes(int size) {
		this.nTotalBytes += size;	
	}

	public void switchStreamTypeShow(int streamType) {
		// 3 shows "SD", 2 shows "HD", and any other value clears the text.
		if (streamType == 3) {
			mToolbar.setToolbarVideoModeText("SD");
		} else if (streamType == 2) {
			mToolbar.setToolbarVideoModeText("HD");
		} else
			mToolbar.setToolbarVideoModeText("");
	}

	public void hideCellWindowRecord() {
		if(mRecord == null)return;
		// Posting through mHandle runs the change on the looper that handler was created on, so
		// callers may be on another thread; startRecordCount, by contrast, acts immediately.
		mHandle.post(new Runnable() {
			public void run() {
				mRecord.setVisibility(View.GONE);
			}
		});
	}

	public void startRecordCount() {
		if(mRecord == null)return;
        mRecord.setVisibility(View.VISIBLE);                   
        mRecord.startTimeCount();		
	}


	public void stopRecordCount() {
		if(mRecord == null)return;
		mHandle.post(new Runnable() {
			public void run() {
				mRecord.stopTimeCount();
		        mRecord.setVisibility(View.GONE);
			}
		});
	}
	
	public int getToolbarVisiblity(){
		return mToolbar.getVisibility();
	}
	
	// Afterwards the methods that check getCellPlayWin() for null do nothing.
	public void removeViewContain() {
		this.removeView(mViewContain);
		mViewContain = null;
	}
	
	public void removeLongClickMsgInMorePoint(MotionEvent event) {
		// Multi-touch is never treated as a long press: any event with two or more pointers
		// cancels the pending timer.
		if (event.getPointerCount() > 1) {
			if (this.mLongMsg.hasMessages(longClickMSG_ID)) {
				this.mLongMsg.removeMessages(longClickMSG_ID);
			}
		}
	}
}
