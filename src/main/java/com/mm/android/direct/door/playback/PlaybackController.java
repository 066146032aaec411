/*
 * Drives recorded-video playback in a grid of player windows. For one window it finds the channel
 * and device, either in the in-memory registry or in a per-account database, and runs a background
 * PlaybackTask that searches for recordings. When the search returns, it builds a timeline
 * description, stores it as the window's "winCell" flag, attaches a DirectPBCamera and starts
 * playing. Pending searches are kept per window in a lock-guarded map so that stop, clear and
 * release can cancel them. Play, seek, pause and resume go through helpers that use either the
 * asynchronous player API or the synchronous one; in synchronous mode they report the error code
 * to the subclass callback with an operation number (0 play, 2 pause, 3 resume, 4 seek).
 */
package com.mm.android.direct.door.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.playwindow.PlayerController;
import com.mm.android.direct.commonmodule.widget.timebar.DateSeekBar;
import com.mm.android.direct.door.playback.view.PlaybackCallback;
import com.mm.android.direct.qseeplus.R;
import com.mm.playback.PlaybackTask;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.common.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays") public class PlaybackController extends PlayerController implements PlaybackTask.PlaybackCallback, PlaybackListeners.ManageListener{
	public static int activeCount = 0;
	/**
	 * Static queue shared by every instance; each onManageClick starts the head item and removes
	 * it.
	 */
	public static List<DownloadItem> downloadList = new ArrayList<DownloadItem>();
	/**
	 * Same object handed to the base class in setCallback; release sets it to null, so every
	 * notification checks it first.
	 */
	private PlaybackCallback subClassCallback;
	/**
	 * When true, open clicks and the start of window moves are not forwarded.
	 */
	private boolean locked = false;
	/**
	 * Set when an open click is forwarded; later open clicks are ignored until
	 * setOpenPending(false) is called.
	 */
	private boolean openPending = false;
	/**
	 * One flag for the whole controller rather than per window; exitFishEye applies it to
	 * whichever window is selected.
	 */
	private boolean fishEyeEnabled = false;
	// 0 plays asynchronously, any other mode reports results synchronously
	private int playMode = 0;
	/**
	 * Window index to its running record search. put replaces any earlier entry for the same
	 * index. Entries are removed in onPlaybackReady, stopWindow and cancelAllTasks.
	 */
	private Map<Integer, PlaybackTask> tasks = new HashMap<Integer, PlaybackTask>();
	/**
	 * Zero-length array used as the monitor for every access to tasks.
	 */
	private byte[] lock = new byte[0];

	/**
	 * In synchronous mode the seek result is reported with operation code 4.
	 */
	private void seekWindow(int windowIndex, Time time) {
		if (playMode == 0) {
			playWindow.seekAsync(windowIndex, time);
		} else {
			int errcode = playWindow.seek(windowIndex, time);
			if (subClassCallback != null) {
				subClassCallback.onPlayerResult(windowIndex, errcode, 4);
			}
		}
	}

	/**
	 * Leaves single-frame stepping (flagged by stepNextFrame) and returns the window to continuous
	 * play, then clears the flag. A missing flag means the window never stepped, so nothing
	 * happens.
	 */
	private void continueFramePlay(int windowIndex) {
		if (playWindow.getFlag(windowIndex, "framePlay") == null) {
			return;
		}
		boolean framePlay = (Boolean) playWindow.getFlag(windowIndex, "framePlay");
		if (framePlay) {
			playWindow.playContinuousFrame(windowIndex);
			playWindow.addFlag(windowIndex, "framePlay", false);
		}
	}

	/**
	 * Operation code 0 marks a play result in synchronous mode.
	 */
	private void startPlay(int windowIndex) {
		if (playMode == 0) {
			playWindow.playAsync(windowIndex);
		} else {
			int errcode = playWindow.play(windowIndex);
			if (subClassCallback != null) {
				subClassCallback.onPlayerResult(windowIndex, errcode, 0);
			}
		}
	}

	/**
	 * Operation code 3 marks a resume result in synchronous mode.
	 */
	private void resumePlay(int windowIndex) {
		if (playMode == 0) {
			playWindow.resumeAsync(windowIndex);
		} else {
			int errcode = playWindow.resume(windowIndex);
			if (subClassCallback != null) {
				subClassCallback.onPlayerResult(windowIndex, errcode, 3);
			}
		}
	}

	/**
	 * Maps a requested time to the nearest playable time, assuming the records are in time order.
	 * With records 10:00–10:05 and 10:10–10:20: 09:50 gives 10:00, 10:02 stays 10:02, 10:07 gives
	 * 10:10, and 10:30 gives -1. A null result or an empty list also gives -1.
	 */
	public long adjustToRecordTime(long timeInMillisecond, RecordSearchResult result){
		if(result == null){
			return -1;
		}
		List<NET_RECORDFILE_INFO> records = result.getRecords();
		if (records == null || records.size() == 0) {
			return -1;
		}
		// A time before the first record moves forward to that record's start.
		if (timeInMillisecond < DateUtils.toMillis(records.get(0).starttime)){
			return DateUtils.toMillis(records.get(0).starttime);
		} else if (timeInMillisecond > DateUtils.toMillis(records.get(records.size()-1).endtime)){
			return -1;
		}else{
			for (int i = 0; i < records.size(); i++){
				NET_RECORDFILE_INFO record = records.get(i);
				// Both bounds are inclusive, so a time exactly at a record's end is kept as it is.
				if (timeInMillisecond >= DateUtils.toMillis(record.starttime) &&
						timeInMillisecond <= DateUtils.toMillis(record.endtime)){
					return timeInMillisecond;
				}
				// A time strictly inside the gap between two records moves forward to the next
				// record's start.
				if (i < records.size()-1){
					NET_RECORDFILE_INFO nextRecord = records.get(i + 1);
					if (timeInMillisecond > DateUtils.toMillis(record.endtime) &&
							timeInMillisecond < DateUtils.toMillis(nextRecord.starttime)){
						return DateUtils.toMillis(nextRecord.starttime);
					}
				}
			}
		}
		return -1;
	}

    /**
     * Tasks are cancelled before clearAll. The callback is set to null only after clearAll, so its
     * onWindowStopped(-1) notice still reaches the listener.
     */
    @Override
    public void release(){
		cancelAllTasks();
		this.clearAll();
		this.subClassCallback = null;
		super.release();
	}

    /**
     * The image is first made visible. 1x then hides it, and each listed speed registers its
     * drawable under a name and shows it. A speed not listed leaves the button visible with its
     * earlier image.
     */
    public void updateSpeedIcon(int windowIndex, int button, float speed) {
		playWindow.setToolbarImageVisible(windowIndex,button,View.VISIBLE);
		if (speed == 1.0f) {
			playWindow.setToolbarImageVisible(windowIndex, button, View.GONE);
		} else if (speed == 0.5f) {
			playWindow.setToolbarImage("R.drawable.playback_1_2x_h", R.drawable.playback_1_2x_h);
            playWindow.showToolbarImage(windowIndex, button, "R.drawable.playback_1_2x_h");
		} else if (speed == 0.25f) {
			playWindow.setToolbarImage("R.drawable.playback_1_4x_h", R.drawable.playback_1_4x_h);
			playWindow.showToolbarImage(windowIndex, button, "R.drawable.playback_1_4x_h");
		} else if (speed == 0.125f) {
			playWindow.setToolbarImage("R.drawable.playback_1_8x_h", R.drawable.playback_1_8x_h);
			playWindow.showToolbarImage(windowIndex, button, "R.drawable.playback_1_8x_h");
		} else if (speed == 2.0f) {
			playWindow.setToolbarImage("R.drawable.playback_2x_h", R.drawable.playback_2x_h);
			playWindow.showToolbarImage(windowIndex, button, "R.drawable.playback_2x_h");
		} else if (speed == 4.0f) {
			playWindow.setToolbarImage("R.drawable.playback_4x_h", R.drawable.playback_4x_h);
			playWindow.showToolbarImage(windowIndex, button, "R.drawable.playback_4x_h");
		} else if (speed == 8.0f) {
			playWindow.setToolbarImage("R.drawable.playback_8x_h", R.drawable.playback_8x_h);
			playWindow.showToolbarImage(windowIndex, button, "R.drawable.playback_8x_h");
		}
	}

	/**
	 * A channel or device that cannot be found is reported as record-search error 20001. The task
	 * is stored before execute() so that a stop arriving while it runs can cancel it.
	 */
	public void startPlaybackTask(int winId, int channelId, NET_TIME from, NET_TIME to,
								  int streamType, boolean netOnly) {
		LogHelper.d("playback", "time:" + from.toString() + "," + to.toString(), null);
		PartStatus channel = ChannelDao2.getInstance().getChannelById(channelId);
		if (channel == null) {
			if (subClassCallback != null) {
				subClassCallback.onRecordSearchFailed(winId, 20001);
			}
			return;
		}
		DeviceInfo device = DeviceDao2.getInstance().getDeviceByChannelId(channelId);
		if (device == null) {
			if (subClassCallback != null) {
				subClassCallback.onRecordSearchFailed(winId, 20001);
			}
			return;
		}
		PlaybackListeners.setManageListener(this);
		PlaybackTask task = new PlaybackTask(winId, device, channel, from, to, streamType, this, netOnly, null);
		synchronized (lock) {
			tasks.put(winId, task);
		}
		task.execute();
	}

	/**
	 * Channel ids from the database path carry an offset of 1000000 (see onManageClick), so
	 * 1000042 looks up database row 42. The device is then found by the channel's device serial
	 * number in the same named database.
	 */
	public void startPlaybackFromDb(int winId, int channelId, NET_TIME from, NET_TIME to,
									int streamType, boolean netOnly, Context context, String dbName) {
		LogHelper.d("playback", "time:" + from.toString() + "," + to.toString(), null);
		ChannelEntity channelEntity = ChannelDao.getInstance(context, dbName).getChannelEntityById(channelId-1000000);
		PartStatus channel = channelEntity == null ? null : channelEntity.toChannel();

		if (channel == null) {
			if (subClassCallback != null) {
				subClassCallback.onRecordSearchFailed(winId, 20001);
			}
			return;
		}
        DeviceEntity deviceEntity = DeviceDao.getInstance(context, dbName).getDeviceBySN(channel.getChannelEntity().getDeviceSN());
        DeviceInfo device = deviceEntity == null ? null : deviceEntity.toDevice();

		if (device == null) {
			if (subClassCallback != null) {
				subClassCallback.onRecordSearchFailed(winId, 20001);
			}
			return;
		}
		PlaybackListeners.setManageListener(this);
		// The stored password is decrypted with the session AES key before the task logs in.
		device.setPassword(Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurity().getAesKey(),device.getPassword()));
		PlaybackTask task = new PlaybackTask(winId, device, channel, from, to,
                streamType, this, netOnly, null);
		synchronized (lock) {
			tasks.put(winId, task);
		}
		task.execute();
	}

	/**
	 * On success with a non-empty list, the span runs from the first record's start to the last
	 * record's end, swapped if reversed. For a one-hour span, totalTime is 3600 and unitsPerSecond
	 * is DateSeekBar.totalUnits / 3600. offsetSeconds is the number of seconds from the base date
	 * to the span's start. Failures go to onRecordSearchFailed with the task's error code.
	 */
	@Override
	public void onPlaybackReady(int errcode, int winIndex, DeviceInfo device,
			PartStatus channel, List<NET_RECORDFILE_INFO> recordList,
			int streamType, int channelMask, boolean netOnly, String fileType, long password) {
		if (errcode == 0 && recordList != null && recordList.size() > 0) {
			NET_TIME begin = recordList.get(0).starttime;
			NET_TIME end = recordList.get(recordList.size() - 1).endtime;
			if (DateUtils.compare(begin, end) > 0) {
				NET_TIME swap = begin;
				begin = end;
				end = swap;
			}
			Date start = DateUtils.toDate(begin);
			Date to = DateUtils.toDate(end);
			RecordSearchResult win = new RecordSearchResult();
			win.setBaseDate(DateUtils.getBaseDate(begin));
			win.setRecords(recordList);

			win.setOffsetSeconds((start.getTime() - win.getBaseDate().getTime()) / 1000.0F);

			long totalTime = (to.getTime() - start.getTime()) / 1000;
			// A zero-length span is counted as one second so that the division below never uses
			// zero.
			totalTime = (totalTime == 0) ? 1 : totalTime;
			float unitPerw = DateSeekBar.totalUnits / (float) totalTime;

			win.setUnitsPerSecond(unitPerw);
			playWindow.addFlag(winIndex, "winCell", win);
			// The channel's zone value is passed as the camera's channel number.
			openPlaybackCamera(winIndex, device, channel.getZone(), begin, end, streamType);
		} else {
			if (subClassCallback != null) {
				subClassCallback.onRecordSearchFailed(winIndex, errcode);
			}
		}
		// The entry is removed on both success and failure, so isTaskRunning returns false once
		// the search has reported.
		synchronized (lock) {
			tasks.remove(winIndex);
		}
	}

	/**
	 * The status is read once, before any action. A stopped window is restarted first; in
	 * asynchronous mode the seek is queued right after the play request. A window that was paused
	 * on entry is resumed after the seek.
	 */
	public void seekToTime(int winIndex, long timeInMillis) {
		if(playWindow == null){
			return;
		}
		if (playWindow.getCamera(winIndex) == null) {
			return;
		}
		continueFramePlay(winIndex);
		int status = playWindow.getPlayerStatus(winIndex);
		if (status == PlayerComponentApi.STATUS_STOPED) {
			startPlay(winIndex);
			if (audioOn) {
				playWindow.playAudio(winIndex);
			}
			if (playMode == 0) {
				Time next = new Time(timeInMillis);
				seekWindow(winIndex, next);
			}
		} else {
			Time next = new Time(timeInMillis);
			seekWindow(winIndex, next);
		}
		if (status == PlayerComponentApi.STATUS_PAUSE) {
			resumePlay(winIndex);
		}
		if (subClassCallback != null) {
			subClassCallback.onPlayStatusChanged(winIndex, 0);
		}
	}

	/**
	 * Without a play window the failure is reported as error -1 with the play operation code.
	 * Otherwise the camera carries the device login parameters and the record range in
	 * milliseconds, and playback starts at once.
	 */
	public void openPlaybackCamera(int winIndex, DeviceInfo device, int channelId,
			NET_TIME start, NET_TIME stop, int streamType){
		if(playWindow == null){
			if (subClassCallback != null) {
				subClassCallback.onPlayerResult(winIndex, -1, 0);
			}
			return;
		}
		LoginParam login = DeviceLoginHelper.getInstance().buildDeviceLoginParam(device);
		DirectPBCamera camera = new DirectPBCamera();
		camera.loginParam = login;
		camera.channel = channelId;
		camera.streamType = streamType;
		camera.beginTime = DateUtils.toMillis(start);
		camera.endTime = DateUtils.toMillis(stop);
		playWindow.addCamera(winIndex, camera);
		startPlay(winIndex);
	}

	/**
	 * Any pending search for the window is cancelled and dropped before the base stop. The speed
	 * icon is reset to 1x (hidden) and the listener receives status 1.
	 */
	@Override
	public void stopWindow(int winIndex, String recordFileIndex) {
		synchronized (lock) {
			if (tasks.containsKey(winIndex)) {
				PlaybackTask task = tasks.get(winIndex);
				task.cancel(true);
				tasks.remove(winIndex);
			}
		}
		super.stopWindow(winIndex, recordFileIndex);
		updateSpeedIcon(winIndex, 2, 1.0f);
		if (subClassCallback != null) {
			subClassCallback.onWindowStopped(winIndex);
			subClassCallback.onPlayStatusChanged(winIndex, 1);
		}
	}

	/**
	 * Speed doubles or halves within 0.125x to 8x; a step beyond either limit keeps the old speed.
	 * The label is built from the new speed: 0.25 gives "1/4X ", 4 gives "4X ", and 1 gives "",
	 * and it is prefixed to img. A paused window is resumed after the change.
	 */
	public void changeSpeed(int winIndex, boolean increase, String img) {
		if(playWindow == null){
			return;
		}
		if(!playWindow.isCameraExist(winIndex)) return;
		continueFramePlay(winIndex);
		if (!playWindow.isStreamPlayed(winIndex)
				|| playWindow.getPlayerStatus(winIndex) == PlayerComponentApi.STATUS_STOPED) {
			return;
		}
		float oldSpeed = playWindow.getPlaySpeed(winIndex);
		float newSpeed = oldSpeed;
		if (increase) {
			newSpeed = oldSpeed * 2.0f;
			if (newSpeed > 8.0f) {
				newSpeed = oldSpeed;
			}
		} else {
			newSpeed = oldSpeed / 2.0f;
			if (newSpeed < 0.125f) {
				newSpeed = oldSpeed;
			}
		}
		playWindow.setPlaySpeed(winIndex, newSpeed);
		float rate = 1.0f / newSpeed;
		String msg;
		if (rate > 1f) {
			msg = "1/" + (int) rate + "X ";
		} else if (newSpeed > 1.0f) {
			msg = (int) newSpeed + "X ";
		} else {
			msg = "";
		}
		playWindow.setToolbarText(winIndex, msg + img);
		updateSpeedIcon(winIndex, 2, newSpeed);
		if (subClassCallback != null) {
			subClassCallback.onPlayStatusChanged(winIndex, 0);
		}
		if (playWindow.getPlayerStatus(winIndex)==PlayerComponentApi.STATUS_PAUSE) {
			this.resumePlay(winIndex);
		}
	}

	public void setCallback(PlaybackCallback callback) {
        super.setCallback(callback);
		this.subClassCallback = callback;
	}

	/**
	 * The queue head is started with its own window, channel, time range and stream settings. Ids
	 * of 1000000 and above go through the database path, with the application context and
	 * getUsername(3) as the database name. With an empty queue this controller stops listening for
	 * manage clicks.
	 */
	@Override
	public void onManageClick() {
		if (downloadList.size() != 0) {
			DownloadItem item = downloadList.get(0);
			int chnId = item.chnId;
			if(chnId>=1000000) {
				this.startPlaybackFromDb(downloadList.get(0).winIndex, downloadList.get(0).chnId, downloadList.get(0).start, downloadList.get(0).end,
						downloadList.get(0).streamType, downloadList.get(0).netOnly, AppSession.getApplication().getContext(), AppSession.getAccount().getUsername(3));
			}else{
			this.startPlaybackTask(downloadList.get(0).winIndex, downloadList.get(0).chnId, downloadList.get(0).start, downloadList.get(0).end,
				downloadList.get(0).streamType, downloadList.get(0).netOnly);}
			downloadList.remove(0);
		} else {
			PlaybackListeners.clearManageListener();
		}
	}
	
	public void setOpenPending(boolean pending) {
		this.openPending = pending;
	}

	/**
	 * Every task is cancelled while the lock is held, then the map is emptied in one step.
	 */
	public void cancelAllTasks() {
		synchronized (lock) {
			Iterator<Map.Entry<Integer, PlaybackTask>> itor = tasks.entrySet().iterator();
			while(itor.hasNext()){
				Map.Entry<Integer, PlaybackTask> en = itor.next();
				PlaybackTask task = en.getValue();
				task.cancel(true);
			}
			tasks.clear();
		}
	}

	/**
	 * Sets playMode: 0 selects the asynchronous player calls, and any other value selects
	 * synchronous calls with result callbacks.
	 */
	public void saveSnapshot(int playMode){
		this.playMode = playMode;
	}

	/**
	 * Does nothing unless fish-eye is on. It restores e-zoom on the selected window and resumes it
	 * only when asked.
	 */
	public void exitFishEye(boolean resumePlay) {
		int selectWin = playWindow.getSelectedWindowIndex();
		if (fishEyeEnabled) {
			playWindow.disableFishEye(selectWin);
			playWindow.enableEZoom(selectWin);
			if (resumePlay) {
				playWindow.resumeWindow(selectWin);
			}
			fishEyeEnabled = false;
			if (subClassCallback != null) {
				subClassCallback.onFishEyeChanged(fishEyeEnabled);
			}
		}
	}

	public boolean isTaskRunning(int winIndex) {
		synchronized (lock) {
			return tasks.containsKey(winIndex);
		}
	}

	/**
	 * Speed icons are reset only for the cells of the current page; page 1 with 4 cells per page
	 * covers windows 4 to 7. Index -1 in the callbacks stands for all windows.
	 */
	@Override
	public void clearAll() {
		cancelAllTasks();
		if (fishEyeEnabled) {
			exitFishEye(false);
		}
		super.clearAll();

		int start = playWindow.getCurrentPage() * playWindow.getPageCellNumber();
		for (int i = start; i < playWindow.getPageCellNumber() + start; i++) {
			updateSpeedIcon(i, 2, 1.0f);
		}
		if (subClassCallback != null) {
			subClassCallback.onWindowStopped(-1);
			subClassCallback.onPlayStatusChanged(-1, 1);
		}
	}

	/**
	 * Toggles play and pause and reports flag 0 after starting or resuming, 2 after pausing, and 1
	 * for any other status. A window that was stepping frames returns to continuous play instead
	 * of pausing. A stopped RTSPCamera window is handed to onReplay rather than restarted here.
	 */
	public void replayWindow(int winIndex) {
		if(playWindow == null){
			return;
		}
		if (playWindow.getCamera(winIndex) == null) {
			return;
		}
		int status = playWindow.getPlayerStatus(winIndex);
		boolean framePlay = playWindow.getFlag(winIndex, "framePlay") != null ? (Boolean) playWindow
				.getFlag(winIndex, "framePlay") : false;
		int flag = 0;
		if (framePlay) {
			continueFramePlay(winIndex);
			if (status == PlayerComponentApi.STATUS_STOPED) {
				startPlay(winIndex);
				if (audioOn) {
					playWindow.playAudio(winIndex);
				}
			}
		} else {
			if (status == PlayerComponentApi.STATUS_STOPED) {
				if (playWindow.getCamera(winIndex) instanceof RTSPCamera) {
                    LogHelper.d("blue", "paas replay", null);
					if (subClassCallback != null) {
						subClassCallback.onReplay(winIndex);
					}
				}else {
                    startPlay(winIndex);
                }
				if (audioOn) {
					playWindow.playAudio(winIndex);
				}
			} else if (status == PlayerComponentApi.STATUS_PAUSE) {
				resumePlay(winIndex);
			} else if (status == PlayerComponentApi.STATUS_PLAYING) {
				pauseWindow(winIndex);
				flag = 2;
			} else {
				flag = 1;
			}
		}
		if (subClassCallback != null) {
			subClassCallback.onPlayStatusChanged(winIndex, flag);
		}
	}

	/**
	 * Sets the "framePlay" flag that continueFramePlay later clears when a seek, speed change or
	 * replay happens. Status 2 is reported, the same value replayWindow uses after pausing.
	 */
	public void stepNextFrame(int winIndex){
		if(playWindow == null){
			return;
		}
		if (!playWindow.isCameraExist(winIndex)) {
			return;
		}
		int status = playWindow.getPlayerStatus(winIndex);
		if (status == PlayerComponentApi.STATUS_STOPED) {
			return;
		}
		playWindow.playNextFrame(winIndex);
		playWindow.addFlag(winIndex, "framePlay", true);
		updateSpeedIcon(winIndex, 2, 1.0f);
		if (subClassCallback != null) {
			subClassCallback.onPlayStatusChanged(winIndex, 2);
		}
	}

	/**
	 * Enabling fish-eye resets zoom, turns off e-zoom and maximizes the window, but only if the
	 * player accepts fish-eye. On refusal the flag stays false and the listener is still told
	 * false.
	 */
	public void toggleFishEye(int winIndex) {
		if(playWindow == null){
			return;
		}
		if (!playWindow.isStreamPlayed(winIndex)) {
			return;
		}
		if (fishEyeEnabled) {
			playWindow.disableFishEye(winIndex);
			playWindow.enableEZoom(winIndex);
			playWindow.resumeWindow(winIndex);
			fishEyeEnabled = false;
		} else {
			boolean success = playWindow.enableFishEye(winIndex);
			if (success) {
				playWindow.setIdentity(winIndex);
				playWindow.disableEZoom(winIndex);
				playWindow.maximizeWindow(winIndex);
				fishEyeEnabled = true;
			}
		}
		if (subClassCallback != null) {
			subClassCallback.onFishEyeChanged(fishEyeEnabled);
		}
	}

	/**
	 * Operation code 2 marks a pause result in synchronous mode.
	 */
	public void pauseWindow(int winIndex){
		if (playMode == 0) {
			playWindow.pauseAsync(winIndex);
		} else {
			int errcode = playWindow.pause(winIndex);
			if (subClassCallback != null) {
				subClassCallback.onPlayerResult(winIndex, errcode, 2);
			}
		}
	}

	/**
	 * Open is ignored while locked or while an earlier open is pending; control types not listed
	 * here are ignored.
	 */
	@Override
	public void onControlClick(final int winIndex, IWindowListener.ControlType control) {
		if(control==IWindowListener.ControlType.Control_Open){
			if(locked){
				return;
			}
			if(openPending){
				return;
			}
			openPending = true;
			if(subClassCallback!=null){
				subClassCallback.onOpenClick(winIndex);
			}
		}else if(control==IWindowListener.ControlType.Control_Reflash){
			if(subClassCallback!=null){
				subClassCallback.onRefreshClick(winIndex);
			}
		}else if(control==IWindowListener.ControlType.Control_Replay){
			replayWindow(winIndex);
		}else if(control==IWindowListener.ControlType.Control_Lock){
			if(subClassCallback!=null){
				subClassCallback.onLockClick(winIndex);
			}
		}
	}

	/**
	 * Toolbar button 0 flashes while the window is zoomed beyond 1x and stops flashing at 1x or
	 * below.
	 */
	@Override
	public void onEZooming(int winIndex, float scale) {
		super.onEZooming(winIndex, scale);
		if(playWindow == null){
			return;
		}
		if (scale > 1.0f) {
			playWindow.startToolbarBtnFlash(winIndex, 0,IWindowComponent.FlashMode.Normal);
		} else {
			playWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
		}
	}

	/**
	 * The base class always sees the gesture, but the listener does not while fish-eye is on or
	 * the controller is locked.
	 */
	@Override
	public void onMoveWindowBegin(int winIndex) {
		super.onMoveWindowBegin(winIndex);
		if (fishEyeEnabled) {
			return;
		}
		if(locked){
			return;
		}
		if(subClassCallback!=null){
			subClassCallback.onMoveWindowBegin(winIndex);
		}
	}

	/**
	 * Returns the listener's answer when one is set, otherwise the base class answer.
	 */
	@Override
	public boolean onMoveWindowEnd(int winIndex, float distanceX,float distanceY) {
		super.onMoveWindowEnd(winIndex, distanceX, distanceY);
		if(subClassCallback!=null){
			return subClassCallback.onMoveWindowEnd(winIndex, distanceX, distanceY);
		}else{
			return super.onMoveWindowEnd(winIndex, distanceX, distanceY);
		}
	}

	@Override
	public void onMovingWindow(int winIndex, float distanceX, float distanceY) {
		super.onMovingWindow(winIndex, distanceX, distanceY);
		if(subClassCallback!=null){
			subClassCallback.onMovingWindow(winIndex,distanceX,distanceY);
		}
	}

	/**
	 * The base class handles the event first, then the listener is notified.
	 */
	@Override
	public void onPlayFinished(int winIndex) {
		super.onPlayFinished(winIndex);
		if(subClassCallback!=null){
			subClassCallback.onPlayFinished(winIndex);
		}
	}

	@Override
	public void onPlayerTime(int winIndex,Time timeStamp) {
		super.onPlayerTime(winIndex,timeStamp);
		if(subClassCallback!=null){
			subClassCallback.onPlayerTime(winIndex,timeStamp);
		}
	}

	@Override
	public void onSelectWinIndexChange(int winIndex, int destWinIndex) {
		super.onSelectWinIndexChange(winIndex,destWinIndex);
		if(subClassCallback!=null){
			subClassCallback.onSelectWinIndexChange(winIndex,destWinIndex);
		}
	}

	/**
	 * A double click resets a zoomed window to 1x and stops the zoom flash. It returns true
	 * without calling the base handler.
	 */
	@Override
	public boolean onWindowDBClick(int winIndex, int region) {
		float scale = playWindow.getScale(winIndex);
		if(scale>1.0f){
			playWindow.setIdentity(winIndex);
			playWindow.stopToolbarBtnFlash(winIndex,0,IWindowComponent.FlashMode.Normal);
		}
		return true;
	}

	@Override
	public void onWindowSelected(int winIndex) {
		super.onWindowSelected(winIndex);
		if(subClassCallback != null){
			subClassCallback.onWindowSelected(winIndex);
		}
	}


}
