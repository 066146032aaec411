/*
 * Wraps one native window-grid object behind a Java instance holding its handle, obtained from
 * initVideoWindow in the constructor and released by destroy(). Each public wrapper except
 * getPageHandle first tests the handle. With no handle it returns a fixed fallback (false, -1,
 * null, or nothing). Otherwise it forwards its arguments plus the handle to the private static
 * native method of the same name. Once destroy() has zeroed the handle, later calls get the
 * fallbacks instead of reaching native code. The static initializer loads the native libraries
 * before any native method can be linked.
 */
package com.mm.Api;

public class WindowControlApi {
	
	/**
	 * Returns the handle that the constructor stores in mHandle; the object argument is handed
	 * through without any Java-side check.
	 */
	private static native long initVideoWindow(Object obj);
	
	/**
	 * Static native counterpart of the instance destroy(); it is reached only through that method,
	 * which passes a nonzero handle.
	 */
	private static native void destroy(long handle);
	
	public static final int Key_Freeze = 0;
	private static native boolean isFreezeMode(long handle);
	
	private static native boolean setFreezeMode(boolean enable, long handle);

	private static native boolean setMoveMode(boolean enable, long handle);
	private static native void addCamera(int position, long handle);
	private static native void clearCamera(long handle);
	
	private static native int getPositionByWinIndex(int winIndex, long handle);
	private static native int getWinIndexByPostion(int position, long handle);
    private static native boolean onLongClickMoveEnd( int winIndex, float dropX, float dropY, long handle);
    private static native boolean onLongClickMoving( int winIndex, float dropX, float dropY, long handle) ;
    private static native boolean onLongClickBegin( int winIndex, float dropX, float dropY, long handle);
	private static native void doNextPageTask(long handle);
	private static native void doPrePageTask(long handle);
	private static native boolean switchPage(int pageIndex, long handle);
	private static native void removeCamera(int winIndex, long handle);
    private static native boolean onMaxWindow(int winIndex, long handle);
    private static native boolean onResumeWindow(int winIndex, long handle);
    private static native int getMaxingCellWinIndex(long handle);
	private static native int getCurrentPageIndex(long handle);
	private static native boolean isNextPageExist(long handle);
	private static native boolean isPrePageExist(long handle);
	private static native int getTotalPageNumber( long handle);
	private static native int getPageIndexByWinIndex(int winIndex, long handle);
	private static native String getCellContent(int winIndex, String key, long handle);
    private static native boolean setCellContent( int winIndex, String key, String text, long handle);
    private static native boolean setPlayingFlag( int winIndex, boolean play, long handle);
	private static native void setUIControlMode(int winIndex, int ctlID, long handle);
	public final static int Key_BanDragging = 2;
	public final static int Key_BanMoving 	= 1;
	public final static int Key_BanPageChange = 3;
	private static native boolean setSelectWinIndex(int winIndex, long handle);
	private static native int getSelectWinIndex(long handle);
	private static native int getUIControlMode(int winIndex, long handle);
    private static native boolean onControlClick( long handle);
    private static native boolean onDBClick(int winIndex, long handle);
    private static native boolean onClick(int winIndex, long handle);
	private static native boolean setPTZMode( int winIndex, boolean enable, long handle);
	private static native boolean setEPTZMode( int winIndex, boolean enable, long handle);
    private static native boolean setFishEyeMode( int winIndex, boolean enable, long handle);
    private static native boolean isEPTZEnable( int winIndex, long handle);
	private static native boolean onEZoomBegin( int winIndex, float ratio, long handle);
	private static native boolean onEZooming( int winIndex, float ratio, long handle);
	private static native boolean onEZoomEnd( int winIndex, float ratio, long handle);
	private static native boolean isFishEyeEnable( int winIndex, long handle);
    private static native boolean isPTZEnable( int winIndex, long handle);
    private static native boolean isMaxingCell(long handle);
    private static native boolean onPreSetSpllitWindow(int splitnumber, long handle);
    private static native boolean onAfterSetSpllitWindow(int splitnumber, long handle);
    private static native int getSplitNumber(long handle);
    private static native boolean doSwapCell(int frist_winIndex, int second_winIndex, long handle);
    private static native boolean isCellEmpty(int winIndex, long handle);
    private static native boolean setToolbarText(int winIndex, String text, long handle);
    private static native String getToolbarText(int winIndex, long handle);
    private static native boolean setToolbarBtnText(int winIndex, int tagIndex, String text, long handle);
    private static native String getToolbarBtnText(int winIndex, int tagIndex, long handle);
    private static native boolean isWinIndexPlaying(int winIndex, long handle);
    
	static {
		// These load in the listed order during class initialization. An UnsatisfiedLinkError from
		// any of them aborts initialization, so no instance can be built and later uses of the
		// class fail with NoClassDefFoundError.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("play");
		System.loadLibrary("DHMobileApi");
		System.loadLibrary("jniplay");
		System.loadLibrary("PlayerComponent");
	}
	
	/**
	 * Monitor taken only by isNextPageExist; no other method in this class synchronizes on it.
	 */
	Object					lockObj = new Object();
	
	/**
	 * Zero means no native object: set by the constructor, reset by destroy(), and tested by the
	 * wrappers before each native call.
	 */
	long 			mHandle = 0;

	/**
	 * If initVideoWindow returns 0, the instance behaves as already destroyed, and every checked
	 * wrapper returns its fallback.
	 */
	public WindowControlApi(Object obj) {
		super();
		mHandle = initVideoWindow(obj);
	}

	/**
	 * Repeated calls are harmless, because the second call sees 0 and skips the native release.
	 * Zeroing after the release is what stops later wrappers from passing a freed handle.
	 */
	public void destroy() {
		if(mHandle != 0){
			destroy(mHandle);
			mHandle = 0;
		}
	}

    /**
     * Returns the raw value without a check, so callers get 0 after destroy() or a failed init.
     */
    public long getPageHandle() {
		return mHandle;
	}
	
	public boolean isFreezeMode() {
		if(mHandle == 0)
			return false;
		return isFreezeMode(mHandle);
	}

	public boolean setFreezeMode(boolean enable) {
		if(mHandle == 0)
			return false;
		return setFreezeMode(enable, mHandle);
	}

	public boolean setMoveMode(boolean enable) {
		if(mHandle == 0)
			return false;
		return setMoveMode(enable, mHandle);
	}
	
	public void addCamera(int position) {
		if(mHandle == 0)
			return;
		addCamera(position, mHandle);
	}

	public void clearCamera() {
		if(mHandle == 0)
			return ;
		clearCamera(mHandle);
	}

	/**
	 * -1 is the fallback for a missing handle; the same convention is used by every int-returning
	 * wrapper here.
	 */
	public int getPositionByWinIndex(int winIndex) {
		if(mHandle == 0)
			return -1;
		return getPositionByWinIndex(winIndex, mHandle);
	}

	public int getWinIndexByPostion(int position) {
		if(mHandle == 0)
			return -1;
		return getWinIndexByPostion(position, mHandle);
	}

	/**
	 * All three long-click wrappers pass winIndex and the drop coordinates unchanged, and all
	 * return false when no handle is held.
	 */
	public boolean onLongClickMoveEnd(int winIndex, float dropX, float dropY) {
		if(mHandle == 0)
			return false;
		return onLongClickMoveEnd(winIndex, dropX, dropY, mHandle);
	}

	public boolean onLongClickMoving(int winIndex, float dropX, float dropY) {
		if(mHandle == 0)
			return false;
		return onLongClickMoving(winIndex, dropX, dropY, mHandle);
	}
	
	public boolean onLongClickBegin( int winIndex, float dropX, float dropY) {
		if(mHandle == 0)
			return false;
		return onLongClickBegin(winIndex, dropX, dropY, mHandle);
	}

	/**
	 * Returns nothing, so a call made without a handle is skipped with no signal to the caller.
	 */
	public void doNextPageTask() {
		if(mHandle == 0)
			return;
		doNextPageTask(mHandle);
	}

	public void doPrePageTask() {
		if(mHandle == 0)
			return;
		doPrePageTask(mHandle);
	}

	/**
	 * The nextPage argument is passed unchanged as the native pageIndex parameter.
	 */
	public boolean switchPage(int nextPage) {
		if(mHandle == 0)
			return false;
		return switchPage(nextPage, mHandle);
	}

	public void removeCamera(int winIndex) {
		if(mHandle == 0)
			return;
		removeCamera(winIndex, mHandle);
	}
	
	public boolean onMaxWindow(int winIndex){
		if(mHandle == 0)
			return false;
		return onMaxWindow(winIndex, mHandle);
	}
	
	public boolean onResumeWindow(int winIndex){
		if(mHandle == 0)
			return false;
		return onResumeWindow(winIndex, mHandle);
	}

	public int getMaxingCellWinIndex() {
		if(mHandle == 0)
			return -1;
		return getMaxingCellWinIndex(mHandle);
	}
	
	public int getSplitNumber(){
		if(mHandle == 0)
			return -1;
		return getSplitNumber(mHandle);
	}
	
	public int getCurrentPageIndex() {
		if(mHandle == 0)
			return -1;
		return getCurrentPageIndex(mHandle);
	}

	/**
	 * The handle test and the native call both run inside the lock, so concurrent callers of this
	 * method take turns.
	 */
	public boolean isNextPageExist() {
		synchronized (lockObj) {
			if(mHandle == 0)
				return false;
			return isNextPageExist(mHandle);
		}
	}
	
	public boolean isPrePageExist() {
		if(mHandle == 0)
			return false;
		return isPrePageExist(mHandle);
	}

	public int getTotalPageNumber() {
		if(mHandle == 0)
			return -1;
		return getTotalPageNumber(mHandle);
	}
	
	public int getPageIndexByWinIndex(int winIndex) {
		if(mHandle == 0)
			return -1;
		return getPageIndexByWinIndex(winIndex, mHandle);
	}

	/**
	 * Returns null as the no-handle fallback; key and winIndex are passed through unchanged.
	 */
	public String getCellContent(int winIndex, String key) {
		if(mHandle == 0)
			return null;
		return getCellContent(winIndex, key, mHandle);
	}

	public boolean setCellContent(int winIndex, String key, String text) {
		if(mHandle == 0)
			return false;
		return setCellContent(winIndex, key, text, mHandle);
	}
	
	public boolean setPlayingFlag(int winIndex, boolean play) {
		if(mHandle == 0)
			return false;
		return setPlayingFlag(winIndex, play, mHandle);
	}

	/**
	 * Returns nothing, so without a handle the mode change is silently dropped.
	 */
	public void setUIControlMode(int winIndex, int ctlID) {
		if(mHandle == 0)
			return ;
		setUIControlMode(winIndex, ctlID, mHandle);
	}
	
	public boolean setSelectWinIndex(int winIndex) {
		if(mHandle == 0)
			return false;
		return setSelectWinIndex(winIndex, mHandle);
	}

	public int getSelectWinIndex() {
		if(mHandle == 0)
			return -1;
		return getSelectWinIndex(mHandle);
	}

	public int getUIControlMode(int winIndex) {
		if(mHandle == 0)
			return -1;
		return getUIControlMode(winIndex, mHandle);
	}
	
	public boolean onControlClick() {
		if(mHandle == 0)
			return false;
		return onControlClick(mHandle);
	}
	
	public boolean onDBClick(int winIndex) {
		if(mHandle == 0)
			return false;
		return onDBClick(winIndex, mHandle);
	}
	
	public boolean onClick(int winIndex) {
		if(mHandle == 0)
			return false;
		return onClick(winIndex, mHandle);
	}

	/**
	 * The show flag becomes the native enable argument; the same mapping holds for setEPTZMode and
	 * setFishEyeMode.
	 */
	public boolean setPTZMode( int winIndex, boolean show) {
		if(mHandle == 0)
			return false;
		return setPTZMode(winIndex, show, mHandle);
	}

	public boolean setEPTZMode( int winIndex, boolean show) {
		if(mHandle == 0)
			return false;
		return setEPTZMode(winIndex, show, mHandle);
	}

	public boolean isEPTZEnable(int winIndex) {
		if(mHandle == 0)
			return false;
		return isEPTZEnable(winIndex, mHandle);
	}

	public boolean setFishEyeMode( int winIndex, boolean show) {
		if(mHandle == 0)
			return false;
		return setFishEyeMode(winIndex, show, mHandle);
	}

	public boolean isFishEyeEnable( int winIndex) {
		if(mHandle == 0)
			return false;
		return isFishEyeEnable(winIndex, mHandle);
	}

	public boolean isPTZEnable( int winIndex) {
		if(mHandle == 0)
			return false;
		return isPTZEnable(winIndex, mHandle);
	}
	
	public boolean onEZoomBegin( int winIndex, float ratio) {
		if(mHandle == 0)
			return false;
		return onEZoomBegin(winIndex, ratio, mHandle);
	}
	
	public boolean onEZooming( int winIndex, float ratio) {
		if(mHandle == 0)
			return false;
		return onEZooming(winIndex, ratio, mHandle);
	}
	
	public boolean onEZoomEnd( int winIndex, float ratio) {
		if(mHandle == 0)
			return false;
		return onEZoomEnd(winIndex, ratio, mHandle);
	}
	
	public boolean isMaxingCell() {
		if(mHandle == 0)
			return false;
		return isMaxingCell(mHandle);
	}
	
	/**
	 * Both split-window wrappers forward the same splitnumber to their native counterparts; the
	 * Java side adds no ordering between them.
	 */
	public boolean onPreSetSpllitWindow(int splitnumber){
		if(mHandle == 0)
			return false;
		return onPreSetSpllitWindow(splitnumber, mHandle);
	}
	
	public boolean onAfterSetSpllitWindow(int splitnumber){
		if(mHandle == 0)
			return false;
		return onAfterSetSpllitWindow(splitnumber, mHandle);
	}
	
	/**
	 * Passes both indexes in the order given.
	 */
	public boolean doSwapCell(int frist_winIndex, int second_winIndex){
		if(mHandle == 0)
			return false;
		return doSwapCell(frist_winIndex, second_winIndex, mHandle);
	}
	
	/**
	 * Without a handle this reports false, so a missing handle reads as a non-empty cell.
	 */
	public boolean isCellEmpty(int winIndex){
		if(mHandle == 0)
			return false;
		return isCellEmpty(winIndex, mHandle);
	}

	public boolean setToolbarText(int winIndex, String text){
		if(mHandle == 0)
			return false;
		return setToolbarText(winIndex, text, mHandle);		
	}

	public String getToolbarText(int winIndex){
		if(mHandle == 0)
			return null;
		return getToolbarText(winIndex, mHandle);		
	}

	public boolean setToolbarBtnText(int winIndex, int tagIndex, String text){
		if(mHandle == 0)
			return false;
		return setToolbarBtnText(winIndex, tagIndex, text, mHandle);		
	}

	public String getToolbarBtnText(int winIndex, int tagIndex){
		if(mHandle == 0)
			return null;
		return getToolbarBtnText(winIndex, tagIndex, mHandle);		
	}
	
	/**
	 * Returns false as the no-handle fallback, the same value used for a cell that is not playing.
	 */
	public boolean isWinIndexPlaying(int winIndex){
		if(mHandle == 0)
			return false;
		return isWinIndexPlaying(winIndex, mHandle);
	}

}
