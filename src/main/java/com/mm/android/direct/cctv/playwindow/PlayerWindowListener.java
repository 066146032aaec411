/*
 * Callback contract that a play-window component calls to tell its host about events, each tagged
 * with the window position it concerns. The events cover stream start requests, plays, results and
 * state changes, window drag start, move and end, selection, closing and refresh. They also cover
 * page changes, full-screen toggles, connection changes, device messages and recordings that stop
 * with an error id.
 */
package com.mm.android.direct.cctv.playwindow;

public abstract interface PlayerWindowListener{
	/**
	 * 播放开始请求回调
	 * @param windowPos 要播放的窗口号
	 */
	void onStreamStartRequest(int windowPos);
	
	/**
	 * 播放连续通道，多画面窗口播放连续通道的监听事件 
	 */
	void onPageChange(int windowPosition,int pageCurrent,int pageCount);
	
	/**
	 * 播放结束回调
	 * @param windowPos
	 */
	void onStreamPlayed(int windowPos);
	
	void onMovingWindow(int windowPos,float positionX,float positionY);

	boolean onMoveWindowEnd(int windowPos,float positionX,float positionY);
	
	void onConnectionChange(boolean onOff);
	
	void onWindowClose(int windowPos);
	
	void onWindowSelected(int windowPos);
	/**
	 * 播放成功，失败等事件回调
	 * @param windowPos
	 * @param result 结果id，例如播放开始成功等
	 * @param type 类型
	 */
	void onPlayerResult(int windowPos,int result,int type);

	void onWindowRefresh(int windowPos);
	
	void onFullScreenChange(boolean screenOnOff,int windowPos);
	
	void onDeviceMessage(String message,int windowPos,int what);
	
	void onMoveWindowBegin(int windowPos);
	
	void onRecordStop(int windowIndex,int recordErrorId);
	
	void onStreamStateChange(int oldState,boolean isStreamStarted,int windowPos);
	void onSelectWinIndexChange( int oldIndex, int newIndex);

}
