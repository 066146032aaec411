/*
 * Connects one PlayWindow of camera cells to the app. Taps and player callbacks become cell
 * overlay states, snapshots, recordings and audio switching, and selected events go on to the
 * single PlayerWindowListener set through setCallback. A snapshot is either a single shot or a
 * timed burst. The burst runs on a java.util.Timer whose task calls back into saveSnapshot, and
 * snapshotRunning, snapshotTask and snapshotTimer are shared by requestSnapshot, the task and
 * stopSnapshotTimer. For direct cameras of devices whose numeric id is below 1000000 and whose
 * state is 0 or 4, stream-request, stream-played and resolution events write timing and format
 * into a per-serial, per-zone P2PReport map held by MyApplication. setPlayWindow supplies the
 * window; methods that test it for null return without effect until then.
 */
package com.mm.android.direct.cctv.playwindow;

import android.os.Environment;

import com.mm.Api.DirectBaseCamera;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.P2PReport;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.device.login.session.DdnsResultListener;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bridges PlayWindow events to one PlayerWindowListener and records stream timing per device
 * channel. Register and unregister happen in the constructor and release.
 */
public class PlayerController implements DdnsResultListener,PlayerWindowListener, IPlayerEventListener, IWindowListener  {
	
	/**
	 * Supplied by setPlayWindow and null until then; every cell is addressed by its window index
	 * within it.
	 */
	protected PlayWindow playWindow;
	/**
	 * True from the start of a timed burst until stopSnapshotTimer. While true, requestSnapshot
	 * ignores new requests, and the running task stops on the first tick that reads false.
	 */
	private boolean snapshotRunning = false;
	/**
	 * Global audio switch. When true, at most the selected cell plays sound: onPlayStarted,
	 * toggleAudio and onSelectWinIndexChange each open audio only on one window.
	 */
	protected boolean audioOn = false;
	//播放声音，主要是快照
	private SoundPlayer snapshotListener;
	//主要用于设置播放器状态里用于显示调整通道
	private PlayerWindowListener callback;
	
	/**
	 * Public. In this class it is written only by the SnapshotTask constructor, which stores the
	 * burst's window index here.
	 */
	public int streamIndex = 0;
	
	/**
	 * Chooses which overlays setWindowState shows on a cell. PROGRESS, REFRESH, REPLAY, LOCK and
	 * PLAYING leave the player renderer shown; NORMAL and NONE end with it hidden.
	 */
	public static enum WindowState {
		NORMAL, PROGRESS, REFRESH, REPLAY, PLAYING, NONE,LOCK
	}
	//保存照片的文件名前缀，保存的文件名为前缀加yyyyMMddHHmmss.jpg
	private String filePrefix = "";
	
	/**
	 * Only the value "door" changes behaviour: snapshots then go into the snapshot/door subfolder.
	 */
	private String cameraType = "";
	
	/**
	 * Non-null only while a burst is scheduled; startSnapshotTimer refuses a second burst while
	 * snapshotTask is set.
	 */
	private Timer snapshotTimer;
	private TimerTask snapshotTask;
	
	
	
	/**
	 * Registers with the DeviceLoginHelper singleton; release is the matching call that removes
	 * this listener.
	 */
	protected PlayerController(){
		DeviceLoginHelper.getInstance().addListener(this);
	}
	
	/**
	 * Does nothing unless the cell is currently playing. The file name is filePrefix followed by a
	 * 14-digit timestamp to the second, so names only differ between shots taken in different
	 * seconds.
	 */
	private void saveSnapshot(int windowIndex) {
		if (playWindow == null) {
			return;
		}
		if (playWindow.isStreamPlayed(windowIndex)) {
			String path;
			// Without mounted external storage nothing is written and the no-SD-card message goes
			// to the callback instead.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Date nowTime = new Date();
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				
				if("door".equals(cameraType))
					path = StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "door/" + filePrefix + df.format(nowTime) + ".jpg";
				else
					path = StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + filePrefix + df.format(nowTime) + ".jpg";
				
				// A return of 1 counts as success and plays the shutter sound; any other value
				// reports the failure message.
				if (playWindow.snapShot(windowIndex, path) == 1) {
					if(snapshotListener != null){
						snapshotListener.play(0,0);
					}
					
				} else {
					if (callback == null)
						return;
					// onFullScreenChange is used here as a message channel: false plus a string
					// resource id to show.
					callback.onFullScreenChange(false, R.string.preview_snapshot_failed);
				}
			} else {//截图sdcard具备性判断
				if (callback == null)
					return;
				callback.onFullScreenChange(false, R.string.common_msg_no_sdcard);
			}
		}
	}
	
	/**
	 * Starts a burst at a fixed rate of one tick per 1000 ms, first tick at once. The flag is set
	 * before scheduling: the first run reads snapshotRunning, and with the flag still false that
	 * tick would stop the timer without a shot.
	 */
	private void startSnapshotTimer(int tickSpeed,int windowIndex){
		if (playWindow == null) {
			return;
		}
		if (playWindow.isStreamPlayed(windowIndex)) {//窗口正在播放
			if(snapshotTask != null)
				return;
			
			//开定时器
			snapshotRunning = true;
			snapshotTimer = new Timer(); 
			snapshotTask = new SnapshotTask(tickSpeed,windowIndex);
			snapshotTimer.scheduleAtFixedRate(snapshotTask, 0, 1000);
		}
		
	}
	/**
	 * 获取通道对应的info(有效设备)
	 */
	public PartStatus getChannelInfo(DirectBaseCamera camera) 
	{
		int channel = camera.channel;
		// Multi-view streams map the channel to a negative group key. Type 7 groups channels by 4,
		// so channel 5 gives index 1 and key -2. Type 10 groups by 16, so channel 20 also gives
		// -2.
		if(camera.streamType == 7)//多画面
		{
			int index = channel / 4;
			channel = -(index + 1);
		}
		//画面索引
		else if(camera.streamType == 10)//16画面
		{
			int index = channel / 16;
			channel = -(index + 1);
		}
		// The device id is parsed as a decimal int; a non-numeric id throws NumberFormatException.
		int deviceId = Integer.parseInt(camera.loginParam.deviceID);
		return ChannelDao2.getInstance().getChannel(deviceId, channel);
	}
	
	/**
	 * Drops the callback and shutter sound, so player events arriving afterwards are no longer
	 * forwarded.
	 */
	protected void release(){
		callback = null;
		snapshotListener = null;
		DeviceLoginHelper.getInstance().removeListener(this);
	}

	/**
	 * A positive tickSpeed starts a timed burst; zero or negative takes one shot. Both are ignored
	 * while a burst is running.
	 */
	public void requestSnapshot(int tickSpeed,int windowIndex) {
		if(snapshotRunning)//正在快照返回
			return;
		
		if(tickSpeed > 0)
		{
			this.startSnapshotTimer(tickSpeed, windowIndex);
		}
		else
			this.saveSnapshot(windowIndex);
	}


	/**
	 * 停止播放器
	 * @param windowIndex
	 * @param oldSN
	 */
	public void stopWindow(int windowIndex, String oldSN) {
		if (playWindow == null) {
			return;
		}
		// Stream, recording, camera and audio are released in that order before the cell returns
		// to NORMAL with oldSN as its toolbar text.
		playWindow.stopAsync(windowIndex);
		playWindow.stopRecord(windowIndex);
		playWindow.removeCamera(windowIndex);
		playWindow.stopAudio(windowIndex);//声音
		this.setWindowState(WindowState.NORMAL, windowIndex, oldSN);
	}
	
	/**
	 * 刷新播放窗口
	 * @param windowIndex
	 * @param windowTitle
	 * @param streamIndex
	 */
	public void refreshWindow(int windowIndex,String windowTitle,int streamIndex) {
		if (playWindow == null) {
			return;
		}
		// Packs title and stream index as "title&&index". For example, "Cam1" and 1 give
		// "Cam1&&1", which setWindowState shows as "Cam1" and stores whole in the cell tag.
		this.setWindowState(WindowState.REFRESH, windowIndex, windowTitle+"&&"+streamIndex);//直播和回放的刷新状态
	}

	@Override
	public void onConnectionChange(boolean isConnected) {
		
	}
	
	@Override
	public void onDeviceMessage(final String devIp, int deviceId, int messageType) {
		System.out.println("devIp" + devIp);
		// Forgets the stream-table entry keyed by the device IP.
		MyApplication.getInstance().getStreamTable().remove(devIp);
	}

	@Override
	public void onDomainResolved(final String devIp, int domain, String port) 
	{
		// The port string is parsed as a decimal int before forwarding; a non-numeric port throws
		// NumberFormatException.
		if(callback != null)
			callback.onDeviceMessage(devIp, domain, Integer.parseInt(port));
	}

	@Override
	public void onError(String message) {
		
		
	}

	@Override
	public void onFullScreenChange(boolean isFullScreen, int index) {
	}

	@Override
	public void onStreamStateChange(int windowIndex, boolean playState, int msgId) {
	}

	@Override
	public void onWindowClose(int windowIndex) {
	}

	@Override
	public void onWindowRefresh(int windowIndex) {
		
	}

	/**
	 * 停止录像
	 * @param windowIndex
	 * @param resourceType
	 */
	public void stopRecording(int windowIndex,int resourceType){
		if(playWindow == null){
			return;
		}
		// Stops only the recording; the stream and audio keep running.
		playWindow.stopRecord(windowIndex);
	}
	
	@Override
	public void notifyStop(int windowIndex) {
		
	}

	@Override
	public void onBadFile(int windowIndex) {
		
	}

	@Override
	public void onControlClick(int windowIndex, ControlType type) {
		
	}

	@Override
	public boolean onDirectionEvent(Direction direction) {
		
		return false;
	}

	@Override
	public void onEZoomBegin(int windowIndex) {
		
	}

	@Override
	public void onEZoomEnd(int windowIndex) {
		
	}

	@Override
	public void onEZooming(int windowIndex, float zoom) {
		
	}

	@Override
	public boolean onEvent(EventType evenType, String windowTitle,String descripe) {
		
		return false;
	}

	@Override
	public void onFileTime(int windowIndex, Time beginTime, Time endTime) {
		
	}

	@Override
	public void onFrameLost(int windowIndex) {
		
	}

	@Override
	public void onLoginResult(int windowIndex, int resultCode) {
		
	}

	@Override
	public void onMaximineWindowSize(int windowIndex, int center, int top) {
		
	}

	@Override
	public void onMoveWindowBegin(int windowIndex) {
		if(playWindow == null){
			
		}
	}

	@Override
	public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
		
		return false;
	}

	@Override
	public void onMovingWindow(int windowIndex, float x, float y) {
		
	}

	@Override
	public void onNetworkDisconnected(int windowIndex) {
		
	}

	@Override
	public void onNoMorePage(boolean isReverse) {
		
		
	}

	@Override
	public void onPTZZoomBegin(int windowIndex) {
		
	}

	@Override
	public void onPTZZoomEnd(int windowIndex, ZoomType zoomType) {
		
		
	}

	@Override
	public void onPTZZooming(int windowIndex, float zoomTimes) {
		
		
	}

	@Override
	public void onPageChange(int windowIndex, int oldIndex, int newIndex) {
		if(callback != null){
			// Passed straight through when a callback is set.
			callback.onPageChange(windowIndex, oldIndex, newIndex);
		}
		
	}

	@Override
	public void onPlayFinished(int windowIndex) {
		
		
	}

	@Override
	public void onPlayerResult(int windowIndex, int what, int extra) {
		if(callback == null){
			return;
		}
		
		// Player results are forwarded unchanged; without a callback they are dropped.
		callback.onPlayerResult(windowIndex, what, extra);
	}

	@Override
	public void onPlayerTime(int windowIndex, Time aboutTime) {
		
	}

	@Override
	public void onReceiveData(int windowIndex, int length) {
		
		
	}

	@Override
	public void onRecordStop(int windowIndex, int recordType) {
		if(callback != null){
			// Passed straight through when a callback is set.
			callback.onRecordStop(windowIndex, recordType);
		}
		
		
	}


	/**
	 * Counts snapshot ticks for one burst. tickSpeed 1 allows 3 shots and 2 allows 5, one per
	 * second. Any other value leaves tickCount at 0, so the first run stops the timer without a
	 * shot.
	 */
	private class SnapshotTask extends TimerTask{
		
		int ticks = 0;
		int tickCount = 0;
		int windowIndex = 0;
		
		public SnapshotTask(int tickSpeed,int index){
			windowIndex = index;
			streamIndex = index;
			switch(tickSpeed)
			{
				case 1:
					tickCount = 3;
					break;
				case 2:
					tickCount = 5;
					break;
				default:
					return;
			}
			
			
		}
		
		@Override
		public void run() {
			// Runs on the Timer's background thread, so saveSnapshot and any failure callback are
			// invoked off the thread that requested the burst. With tickSpeed 1, shots are taken
			// at 0, 1 and 2 seconds; at 3 seconds ticks equals 3 and the timer is stopped.
			if(snapshotRunning && ticks < tickCount)
			{
				saveSnapshot(windowIndex);
				ticks++;
			}else{
				// The burst is done, or stopSnapshotTimer cleared the flag: the flag is cleared and
				// both the task and the timer are cancelled and dropped.
				ticks = 0;
				tickCount = 0;
				stopSnapshotTimer();
			}
		}	
		
	}

	public void onPlayStarted(int windowIndex, String msg) {
		if(playWindow == null)
		{
			return;
		}
		// With audio switched on, sound is opened only if the newly started cell is the selected
		// one.
		if (audioOn){
			
			if (windowIndex == playWindow.getSelectedWindowIndex()) {
				playWindow.playAudio(windowIndex);
			}
		}
		//播放流成功
		this.setWindowState(WindowState.PLAYING, windowIndex, msg);
		// Electronic zoom is enabled only after the cell reaches the PLAYING state.
		playWindow.enableEZoom(windowIndex);//允许电子放大
	}

	/**
	 * Writes snapshot/thumb/<sn>_<channel>.jpg; for example, sn "ABC" and channel 2 give
	 * "ABC_2.jpg". It reports nothing if the cell is not playing or storage is not mounted.
	 */
	public void saveThumbnail(int windowIndex, String sn, int channelIndex) {
		if (playWindow == null) {
			return;
		}
		
		if (playWindow.isStreamPlayed(windowIndex)) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String fileName = sn + "_" + channelIndex;
				String path = StorageUtils.getExternalStoragePath() + "/" + "snapshot/" + "thumb/" + fileName + ".jpg";//设备编号和通道号组合成缩略图文件名
				playWindow.snapShot(windowIndex, path);
			}
		}
	}

	public void setCallback(PlayerWindowListener callback) {
		this.callback = callback;
	}

	
	public void setFilePrefix(String prefix){
		filePrefix = prefix;
	}

	/**
	 * 开始定时录像
	 * @param windowIndex
	 * @return
	 */
	public int startTimedRecord(int windowIndex,String sn,int id){
		if(playWindow == null){
			return -1;
		}
		if (!StorageUtils.isExternalStorageMounted()) {
			if(callback != null)
				callback.onStreamStateChange(windowIndex, false, R.string.common_msg_no_sdcard);
			return -1;
		}

		if (!StorageUtils.hasEnoughSpace()) {
			if(callback != null)
				callback.onStreamStateChange(windowIndex, false, R.string.common_msg_sdcard_full);
			return -1;
		}
		// Element 1 receives a cover snapshot and element 0 the recording.
		String []fileNames = StorageUtils.createPhotoFileNames(sn);
		playWindow.snapShot(windowIndex, fileNames[1]);
		playWindow.reLoadReocordResource(windowIndex);
		// The current free space is passed as the last argument to startRecordEx.
		long availableSize = StorageUtils.getAvailableSpace();
		int result = playWindow.startRecordEx(windowIndex, fileNames[0], 0, availableSize);
		//启动录像失败
		if(result != 1){
			if(callback != null)
				callback.onStreamStateChange(windowIndex, false, R.string.common_msg_sdcard_full);
			return result;
		}
		// On success the toolbar button with this id starts flashing and the callback gets true
		// with message 0.
		playWindow.startToolbarBtnFlash(windowIndex, id, IWindowComponent.FlashMode.Normal);
		if(callback != null)
			callback.onStreamStateChange(windowIndex, true, 0);
		return result;
	}

	/**
	 * Records the window into a new .dav file in directory, with a .jpg of the same name beside
	 * it, and flashes the given toolbar button while recording.
	 */
	public int startRecording(int windowIndex, String directory, int buttonIndex) {
		if (playWindow == null) {
			return -1;
		}
		// No separator is inserted, so directory must end with one. For example, "/rec/" plus
		// prefix "cam_" plus the timestamp gives "/rec/cam_" followed by 14 digits.
		String path = directory + filePrefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		playWindow.snapShot(windowIndex, path + ".jpg");
		int result = playWindow.startRecord(windowIndex, path + ".dav", PlayerComponentApi.RECORDER_TYPE_DAV);
		// This path does no storage checks; it only flashes the button when startRecord returned
		// 1.
		if (result == 1) {
			playWindow.startToolbarBtnFlash(windowIndex, buttonIndex, IWindowComponent.FlashMode.Normal);
		}
		return result;
	}

	/**
	 * 显示刷新状态
	 * @param windowIndex
	 * @param oldSN
	 */
	public void showRefresh(int windowIndex, String oldSN) {
		if (playWindow == null) {
			return;
		}
		// Shows the refresh overlay without touching the stream, recording or audio.
		this.setWindowState(WindowState.REFRESH, windowIndex, oldSN);
	}

	/**
	 * 开始手动录像
	 * @param windowIndex
	 * @param sn
	 * @param id
	 * @return
	 */
	public int startManualRecord(int windowIndex, String sn, int id) {
		// Same checks and reporting as startTimedRecord, but file names come from
		// createVideoFileNames and startRecord is called with type 1 and no size argument.
		if(playWindow == null){
			return -1;
		}
		if (!StorageUtils.isExternalStorageMounted()) {
			if(callback != null)
				callback.onStreamStateChange(windowIndex, false, R.string.common_msg_no_sdcard);
			return -1;
		}

		if (!StorageUtils.hasEnoughSpace()) {
			if(callback != null)
				callback.onStreamStateChange(windowIndex, false, R.string.common_msg_sdcard_full);
			return -1;
		}
		String []fileNames = StorageUtils.createVideoFileNames(sn);
		playWindow.snapShot(windowIndex, fileNames[1]);
		playWindow.reLoadReocordResource(windowIndex);
		int result = playWindow.startRecord(windowIndex, fileNames[0], 1);
		//启动录像失败
		if(result != 1){
			if(callback != null)
				callback.onStreamStateChange(windowIndex, false, R.string.common_msg_sdcard_full);
			return result;
		}
		playWindow.startToolbarBtnFlash(windowIndex, id, IWindowComponent.FlashMode.Normal);
		if(callback != null)
			callback.onStreamStateChange(windowIndex, true, 0);
		return result;
	}

	public void stopAndRefresh(int windowIndex,String oldSN) {
		if (playWindow == null) {
			return;
		}
		// A cell without a camera is left as it is.
		if(playWindow.getCamera(windowIndex) == null){
			return;
		}
		
		// Unlike stopWindow, the camera stays attached, so the cell shows REFRESH and can be
		// started again.
		playWindow.stopAsync(windowIndex);
		playWindow.stopRecord(windowIndex);
		playWindow.stopAudio(windowIndex);//声音
		this.setWindowState(WindowState.REFRESH, windowIndex, oldSN);
	}
	
	public void setCameraType(String type){
		this.cameraType = type;
	}
	
	public void setPlayWindow(PlayWindow p)
	{
		this.playWindow = p;
	}
	
	/**
	 * 清除所有camera
	 */
	public void clearAll() {
		if(playWindow == null){
			return;
		}
		// Audio is closed before the cameras are cleared.
		playWindow.closeAllAudio();
		playWindow.clearCameras();
	}

	/**
	 * The flag is cleared outside the lock, so a task already running stops on its next tick. Both
	 * the task (on the timer thread) and other callers come here, which is why the field swap is
	 * synchronized on the controller.
	 */
	public void stopSnapshotTimer() {
		snapshotRunning = false;
		synchronized (this) {
			if(snapshotTask != null)
			{
				snapshotTask.cancel();
				snapshotTask = null;
			}
			if(snapshotTimer != null)
			{
				snapshotTimer.cancel();
				snapshotTimer = null;
			}
		}
	}

	public PartStatus getSelectedChannelInfo() 
	{
		// Resolves through the selected window's camera; it returns null when that cell has no
		// camera.
		int window = playWindow.getSelectedWindowIndex();
		return this.getChannelInfoAt(window);
	}
	
	/**
	 * 设置是否播放音频的标识
	 */
	public void toggleAudio(int windowIndex) {
		if(playWindow == null){
			return;
		}
		// All audio is closed first, so switching on leaves exactly this window playing. The new
		// flag is reported through the callback's onConnectionChange.
		playWindow.closeAllAudio();
		if (audioOn){
			audioOn = false;
		}else{
			audioOn = true;
			playWindow.playAudio(windowIndex);
		}
		if(callback != null){
			callback.onConnectionChange(audioOn);
		}
	}
	
	/**
	 * 设置播放声音
	 * @param snapshotListener
	 */
	public void setSnapshotListener(SoundPlayer snapshotListener) {
		this.snapshotListener = snapshotListener;
	}

	@Override
	public void onSelectWinIndexChange(int oldIndex, int newIndex) {
		if(oldIndex == newIndex){
			return;
		}
		if(playWindow == null){
			return;
		}
		//声音风格，总控,声音统一关
		//关闭窗口声音
		if(audioOn){
			playWindow.closeAllAudio();
			if (playWindow.isStreamPlayed(newIndex)) {
				playWindow.playAudio(newIndex);
			}
		}
	}

	@Override
	public void onSlippingBegin(Direction direction) {
		
		
	}

	@Override
	public void onSlippingEnd(Direction direction) {
		
		
	}

	@Override
	public void onSplitNumber(int windowIndex, int x, int y, int number) {
	}

	@Override
	public void onStreamPlayed(int windowIndex) 
	{
		// RTSP cameras record nothing but still reach the forward at the end. Camera types that
		// are neither RTSP nor direct return without forwarding.
		if ((playWindow.getCamera(windowIndex) instanceof RTSPCamera))
		{
			
		} 
		else if((playWindow.getCamera(windowIndex)) instanceof DirectBaseCamera)
		{
			DirectBaseCamera _pc = (DirectBaseCamera) playWindow.getCamera(windowIndex);
			if (_pc == null)
			{
				return;
			}
			int _deviceId = Integer.valueOf(_pc.loginParam.deviceID);
			// Only ids below 1000000 are recorded. Larger ids skip the report and still forward. A
			// missing channel or device returns before the forward.
			if (_deviceId < 1000000) 
			{
				// 查询通道
				PartStatus _channelInfo = getChannelInfo(_pc);
				
				if (null == _channelInfo) 
				{
					return;
				}
				
				// 查询设备信息
				DeviceInfo devInfo = DeviceDao2.getInstance().getDeviceById(_deviceId);
				if (null == devInfo) 
				{
					return;
				}
				int devState = devInfo.getState();
				if (devState == 0 || devState == 4) 
				{
					HashMap<String, HashMap<Integer, P2PReport>> streamMap = MyApplication
							.getInstance().getStreamMap();
					// Inner maps and reports are created on demand and put back, so the first
					// event for a serial or zone registers it in the shared map.
					HashMap<Integer, P2PReport> temp2 = streamMap.get(devInfo.getSn());
					if (null == temp2) {
						
						temp2 = new HashMap<Integer, P2PReport>();
					}
					P2PReport temp3 = null;
					if (null == temp2.get(_channelInfo.getZone())) {
						
						temp3 = new P2PReport();
					} else {
						
						temp3 = temp2.get(_channelInfo.getZone());
					}
					// Stores the time the stream started playing for this zone;
					// onStreamStartRequest stores the punch start on the same report.
					temp3.setStreamStart(System.currentTimeMillis());
					temp2.put(_channelInfo.getZone(), temp3);
					streamMap.put(devInfo.getSn(), temp2);
				}
			}
		}
		else
		{
			return;
		}
		
		if(callback != null)
			callback.onStreamPlayed(windowIndex);
	}

	@Override
	public void onStreamSpeed(int windowIndex, int speed) {
		
		
	}

	@Override
	public void onStreamStartRequest(int windowIndex) 
	{
		if ((playWindow.getCamera(windowIndex) instanceof RTSPCamera)) 
		{

		} 
		else if ((playWindow.getCamera(windowIndex)) instanceof DirectBaseCamera)
		{
			DirectBaseCamera _pc = (DirectBaseCamera) playWindow.getCamera(windowIndex);
			if (_pc == null)
			{
				return;
			}
			// Same gating as onStreamPlayed: RTSP skips the report, unknown types return, and
			// missing channel or device info returns before the state change.
			int _deviceId = Integer.valueOf(_pc.loginParam.deviceID);
			if (_deviceId < 1000000) 
			{
				// 查询通道
				PartStatus _channelInfo = getChannelInfo(_pc);
				
				if (null == _channelInfo) 
				{
					return;
				}
				
				// 查询设备信息
				DeviceInfo devInfo = DeviceDao2.getInstance().getDeviceById(_deviceId);
				if (null == devInfo) 
				{
					return;
				}
				int devState = devInfo.getState();
				if (devState == 0 || devState == 4) 
				{
					HashMap<String, HashMap<Integer, P2PReport>> streamMap = MyApplication
							.getInstance().getStreamMap();
					HashMap<Integer, P2PReport> temp2 = streamMap.get(devInfo.getSn());
					if (null == temp2) {
						
						temp2 = new HashMap<Integer, P2PReport>();
					}
					P2PReport temp3 = null;
					if (null == temp2.get(_channelInfo.getZone())) {
						
						temp3 = new P2PReport();
					} else {
						
						temp3 = temp2.get(_channelInfo.getZone());
					}
					// Stores the request time as the punch start.
					temp3.setPunchStart(System.currentTimeMillis());
					temp2.put(_channelInfo.getZone(), temp3);
					streamMap.put(devInfo.getSn(), temp2);
				}
			}
		}
		else
		{
			return;
		}
		
		//播放流时
		this.setWindowState(WindowState.PROGRESS, windowIndex, null);
		if(callback != null)
			callback.onStreamStartRequest(windowIndex);
	}

	@Override
	public void onSurfaceChanged(CellWindow surface, int index) {
		
		
	}

	@Override
	public void onSurfaceCreated(CellWindow surface, int index) {
		
		
	}

	@Override
	public void onSwapCell(int i, int j) {
		
		
	}

	@Override
	public void onTranslate(int index, float distanceX, float distanceY) {
		
		
	}

	@Override
	public boolean onTranslateBegin(int windowIndex) {
		
		return true;
	}

	@Override
	public boolean onTranslateEnd(int windowIndex) {
		
		return false;
	}

	@Override
	public boolean onWindowDBClick(int windowIndex, int tapCount) {
		
		return false;
	}

	@Override
	public boolean onWindowLongPressBegin(int windowIndex, Direction direction) {
		
		
		return false;
	}

	@Override
	public boolean onWindowLongPressEnd(int windowIndex, Direction direction) {
		
		
		return false;//其他均不处理
	}

	@Override
	public boolean onWindowLongPressed(int windowIndex) {
		
		
		return false;
	}

	@Override
	public boolean onWindowLongPressing(int windowIndex, Direction direction) {
		
		return false;
	}

	@Override
	public void onWindowSelected(int windowIndex) {
		
		
	}

	@Override
	public void onWindowUnSelected(int windowIndex) {
		
		
	}
	
	public PartStatus getChannelInfoAt(int windowIndex){
		// Returns null for an empty cell; otherwise it applies the same group-key mapping as
		// getChannelInfo.
		DirectBaseCamera pc = (DirectBaseCamera) playWindow.getCamera(windowIndex);
		if (pc == null) {
			return null;
		}
		return this.getChannelInfo(pc);
	}
	
	/**
	 * tileText is split on "&&", and only the first part becomes toolbar text. With at least two
	 * parts the tag keeps the first two: "Cam&&2&&x" shows "Cam" and tags "Cam&&2". A missing cell
	 * returns before any change.
	 */
	public void setWindowState(WindowState state,int windowIndex, String tileText) {
		String[] str = null;
		if(tileText!=null)
		{
			str = tileText.split("&&");
			tileText = str[0];
		}

		if (playWindow.getWindow(windowIndex) == null) {
			return;
		}
		// str is non-null whenever tileText is, because split ran in the block above.
		if(tileText != null && str.length>1)
		{
			((CellWindow)playWindow.getWindow(windowIndex)).setTag(tileText+"&&"+str[1]);
		}
		
		switch (state) {
		case NORMAL://可选框模式
			playWindow.getWindow(windowIndex).hideWaitProgress();
			playWindow.getWindow(windowIndex).hideRefreshBtn();
			playWindow.getWindow(windowIndex).hideHelpBack();
			
			playWindow.getWindow(windowIndex).hideReplayBtn();
			playWindow.getWindow(windowIndex).hideLockBtn();
			
			playWindow.getWindow(windowIndex).showOpenBtn();
			if(tileText != null)
				playWindow.setToolbarText(windowIndex, tileText);
			break;
			
	
		case REFRESH:
			playWindow.getWindow(windowIndex).hideWaitProgress();
			playWindow.getWindow(windowIndex).hideOpenBtn();
			playWindow.getWindow(windowIndex).hideReplayBtn();
			playWindow.getWindow(windowIndex).hideLockBtn();
			playWindow.getWindow(windowIndex).showRefreshBtn();
			
			if(tileText != null)
			{
				playWindow.setToolbarText(windowIndex, tileText);
				playWindow.showPlayRander(windowIndex);
				return;
			}else{
				playWindow.showPlayRander(windowIndex);
				return;
			}
		// Clears the toolbar text whatever title was passed.
		case PROGRESS:
			playWindow.getWindow(windowIndex).hideRefreshBtn();
			playWindow.getWindow(windowIndex).hideHelpBack();
			playWindow.getWindow(windowIndex).hideOpenBtn();
			playWindow.getWindow(windowIndex).hideReplayBtn();
			playWindow.getWindow(windowIndex).hideLockBtn();
			playWindow.getWindow(windowIndex).showWaitProgress();
			playWindow.cleanToolbarText(windowIndex);
			playWindow.showPlayRander(windowIndex);
			return;
		
		case REPLAY:
			playWindow.getWindow(windowIndex).hideWaitProgress();
			playWindow.getWindow(windowIndex).hideRefreshBtn();
			playWindow.getWindow(windowIndex).hideHelpBack();
			playWindow.getWindow(windowIndex).hideOpenBtn();
			playWindow.getWindow(windowIndex).hideLockBtn();
			playWindow.getWindow(windowIndex).showReplayBtn();
			playWindow.showPlayRander(windowIndex);
			return;
		case LOCK:
			playWindow.getWindow(windowIndex).hideRefreshBtn();
			playWindow.getWindow(windowIndex).hideHelpBack();
			playWindow.getWindow(windowIndex).hideOpenBtn();
			playWindow.getWindow(windowIndex).hideReplayBtn();
			playWindow.getWindow(windowIndex).hideWaitProgress();
			playWindow.getWindow(windowIndex).showLockBtn();
			if(tileText != null)
			{
				playWindow.setToolbarText(windowIndex, tileText);
				playWindow.showPlayRander(windowIndex);
				return;
			}else{
				playWindow.showPlayRander(windowIndex);
				return;
			}
		case PLAYING:
			playWindow.getWindow(windowIndex).hideWaitProgress();
			playWindow.getWindow(windowIndex).hideRefreshBtn();
			playWindow.getWindow(windowIndex).hideHelpBack();
			playWindow.getWindow(windowIndex).hideOpenBtn();
			playWindow.getWindow(windowIndex).hideLockBtn();
			playWindow.getWindow(windowIndex).hideReplayBtn();
			if(tileText != null)
			{
				playWindow.setToolbarText(windowIndex, tileText);
				playWindow.showPlayRander(windowIndex);
				return;
			}else{
				playWindow.showPlayRander(windowIndex);
				return;
			}
		// Hides every overlay button, including the open button, leaving only the title.
		case NONE://全部不显示
			playWindow.getWindow(windowIndex).hideWaitProgress();
			playWindow.getWindow(windowIndex).hideRefreshBtn();
			playWindow.getWindow(windowIndex).hideHelpBack();
			playWindow.getWindow(windowIndex).hideReplayBtn();
			playWindow.getWindow(windowIndex).hideOpenBtn();
			playWindow.getWindow(windowIndex).hideLockBtn();
			if(tileText != null)
				playWindow.setToolbarText(windowIndex, tileText);
			break;
		default:
			playWindow.getWindow(windowIndex).hideWaitProgress();
			playWindow.getWindow(windowIndex).hideRefreshBtn();
			playWindow.getWindow(windowIndex).hideHelpBack();
			playWindow.getWindow(windowIndex).hideReplayBtn();
			playWindow.getWindow(windowIndex).hideLockBtn();
			playWindow.getWindow(windowIndex).showOpenBtn();
			if(tileText != null)
				playWindow.setToolbarText(windowIndex, tileText);
			break;
		}
		// Reached only by the cases that break instead of return: NORMAL, NONE and default.
		playWindow.hidePlayRander(windowIndex);//公共不显示"播放器"
	}

	@Override
	public void onResolutionChanged(int windowIndex, int height, int width,int rate) 
	{
		// Only direct cameras with ids below 1000000 are recorded, and nothing is forwarded to the
		// callback.
		if ((playWindow.getCamera(windowIndex) instanceof RTSPCamera)) 
		{
			return;
		} 
		else if (!(playWindow.getCamera(windowIndex) instanceof DirectBaseCamera)) 
		{
			return;
		}
		DirectBaseCamera _pc = (DirectBaseCamera) playWindow.getCamera(windowIndex);
		if (_pc == null)
			return;
		int _deviceId = Integer.valueOf(_pc.loginParam.deviceID);
		if (_deviceId >= 1000000)
			return;
		// 查询通道
		PartStatus _channelInfo = getChannelInfo(_pc);
		// 查询设备信息
		DeviceInfo devInfo = DeviceDao2.getInstance().getDeviceById(_deviceId);
		if (null == _channelInfo) 
		{
			return;
		}

		if (null == devInfo) 
		{
			return;
		}
		int devState = devInfo.getState();
		if (devState == 0 || devState == 4) 
		{
			HashMap<String, HashMap<Integer, P2PReport>> streamMap = MyApplication.getInstance().getStreamMap();
			HashMap<Integer, P2PReport> temp2 = streamMap.get(devInfo.getSn());
			if (null == temp2)
			{
				temp2 = new HashMap<Integer, P2PReport>();
			}
			P2PReport temp3 = null;
			if (null == temp2.get(_channelInfo.getZone())) 
			{
				temp3 = new P2PReport();
			} 
			else 
			{
				temp3 = temp2.get(_channelInfo.getZone());
			}

			// Stored as "height*width_rate"; for example, 1080, 1920 and 25 give "1080*1920_25".
			temp3.setStreamInfo(height+"*"+width+"_"+rate);
			temp2.put(_channelInfo.getZone(), temp3);
			streamMap.put(devInfo.getSn(), temp2);
		}
	}

	@Override
	public void onResumeWindowSize(int windowIndex, int center, int top) {
		
	}
}
