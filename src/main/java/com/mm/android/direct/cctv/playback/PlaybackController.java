/*
 * Plays recorded video in the windows of the inherited playWindow. A start request looks up the
 * channel and device, runs one PlaybackTask per window, and onPlaybackReady turns the task's
 * record-file list into a DirectPBCamera that spans those files and starts it. runningTasks holds
 * the queued tasks per window under taskLock, and attachHandles holds key-attach handles per
 * channel under attachLock. vkCallback uses those handles to push a received key into the matching
 * cameras and restart them, and the handles are released on background threads when windows stop
 * or everything is cleared. Player actions go to playWindow, and state changes are reported to the
 * PlaybackWindowCallback; onStopped drains the static pendingPlays queue one request at a time.
 */
package com.mm.android.direct.cctv.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.CB_fAttachVK;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.NET_VKINFO;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.playwindow.PlayerController;
import com.mm.android.direct.commonmodule.utility.SerializationUtils;
import com.mm.android.direct.commonmodule.widget.timebar.DateSeekBar;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.ByteUtils;
import com.mm.common.util.DateUtils;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.playback.PlaybackTask;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PlaybackController extends PlayerController
        implements PlaybackTask.PlaybackCallback, PlaybackListeners.PlaybackStopListener {

    /**
     * Receives failures, results and state changes; setPlaybackListener also hands it to the
     * superclass as its callback, and release sets it back to null, so every use checks it for
     * null.
     */
    private PlaybackWindowCallback listener;

    /**
     * When true, open clicks and the forwarding of move-begin events are ignored.
     */
    private boolean controlsLocked = false;
    /**
     * Set when an open click is forwarded; while it is true, further open clicks are dropped until
     * setOpenPending(false) is called.
     */
    private boolean openPending = false;
    private boolean fishEyeEnabled = false;
    /**
     * Set through saveSnapshot. With 0, play, pause, resume and seek use the async player calls
     * and report nothing here. With any other value they call the player synchronously and pass
     * its result to onPlayerResult with an operation code: 0 play, 2 pause, 3 resume, 4 seek.
     */
    private int playbackMode = 0;

    /**
     * Queued tasks keyed by window index. An entry lives from the start request until
     * onPlaybackReady, stopWindow or cancelAllTasks removes it. Guarded by taskLock.
     */
    private Map<Integer, PlaybackTask> runningTasks = new HashMap();

    private Handler mainHandler = new Handler();

    /**
     * Static queue of start requests read by onStopped: the head is started and then removed, one
     * per stop notification.
     */
    public static List<PendingPlayRequest> pendingPlays = new ArrayList();
    public static int retryCount = 0;
    /**
     * Guards attachHandles, which is written from the task callback and read or pruned from detach
     * threads and the key callback.
     */
    private Object attachLock = new Object();
    /**
     * Key-attach handle per channel, keyed by the channel's getPartType value, which vkCallback
     * resolves back through getChannelById.
     */
    private HashMap<Integer, Long> attachHandles = new HashMap();
    /**
     * Zero-length array used only as the monitor for runningTasks.
     */
    private byte[] taskLock = new byte[0];


    /**
     * Called with a key for an attach handle. It finds the channel whose stored handle equals
     * attachHandle and sets encryption and a PSK on every DirectPBCamera whose device id equals
     * that channel's port. It then restarts those windows on mainHandler so playback reopens with
     * the key now on the camera.
     */
    private CB_fAttachVK vkCallback = new CB_fAttachVK() {
        @Override
        public void invoke(final long lLoginID, final long attachHandle, final int nChannelID, final NET_VKINFO vkInfo) {
            LogHelper.d("blue", "CB_fAttachVK invoke-loginhandle:" + lLoginID + " attachHanle:" + attachHandle + " channelId:" + nChannelID, null);
            PartStatus channelInfo = null;
            HashMap<Integer, Long> deepCopy = new HashMap();
            HashMap<Integer, Long> attachHandles;
            // The map is copied under the lock and searched outside it, so the lock is not held
            // during the channel lookup.
            synchronized (PlaybackController.this.attachLock) {
                attachHandles = (HashMap) SerializationUtils.deepCopy(PlaybackController.this.attachHandles);
            }
            for (Map.Entry<Integer, Long> entry : attachHandles.entrySet()) {
                if (entry.getValue().longValue() == attachHandle) {
                    channelInfo = ChannelDao2.getInstance().getChannelById(entry.getKey().intValue());
                    break;
                }
            }
            // An unknown handle, for example one already removed by a detach, ends the callback
            // with no change.
            if (channelInfo == null) {
                return;
            }
            for (final Map.Entry cameraEntry : PlaybackController.this.playWindow.getAllCameras().entrySet()) {
                if (!(cameraEntry.getValue() instanceof DirectPBCamera)) {
                    continue;
                }
                final DirectPBCamera camera = (DirectPBCamera) cameraEntry.getValue();
                // getDeviceID is a string and is parsed as an int here; the match is on the
                // channel's port, not its id.
                if (Integer.parseInt(camera.getLoginParam().getDeviceID()) == channelInfo.getPort()) {
                    camera.setEncrypt(true);
                    camera.setPsk(ByteUtils.formatVk(vkInfo.szVKID, vkInfo.szVK));
                    // mainHandler was built with no Looper argument, so these player calls run on
                    // the looper of the thread that created the controller.
                    PlaybackController.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PlaybackController.this.playWindow.stop(((Integer) cameraEntry.getKey()).intValue());
                            PlaybackController.this.playWindow.addCamera(((Integer) cameraEntry.getKey()).intValue(), camera);
                            PlaybackController.this.playWindow.playAsync(((Integer) cameraEntry.getKey()).intValue());
                        }
                    });
                }
            }
        }
    };

    /**
     * Used by seekWindow; follows the playbackMode split, and in synchronous mode reports the seek
     * result with code 4.
     */
    private void seekPlayer(int winIndex, Time time) {
        if (this.playbackMode == 0) {
            this.playWindow.seekAsync(winIndex, time);
            return;
        }
        int result = this.playWindow.seek(winIndex, time);
        if (this.listener != null) {
            this.listener.onPlayerResult(winIndex, result, 4);
        }
    }

    /**
     * Detaches every stored handle on a new thread because each DetachVK call may block for up to
     * 5000 ms. Handles equal to 0 are skipped.
     */
    private void detachAllHandles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<Integer, Long> deepCopy = new HashMap();
                HashMap<Integer, Long> attachHandles;
                synchronized (PlaybackController.this.attachLock) {
                    attachHandles = (HashMap) SerializationUtils.deepCopy(PlaybackController.this.attachHandles);
                }
                for (Map.Entry<Integer, Long> entry : attachHandles.entrySet()) {
                    LogHelper.d("blue", "onDetachCallbackattachHandle:" + entry.getValue(), null);
                    if (entry.getValue().longValue() != 0) {
                        LogHelper.d("blue", "onDetachCallbackdetachResult:" + INetSDK.DetachVK(entry.getValue().longValue(), 5000) + " errorCode:" + INetSDK.GetLastError(), null);
                    }
                }
                // After detaching, an entry is removed only if the map still holds the same handle
                // for that key, so a handle stored by onPlaybackReady while the detaches were
                // running is kept.
                synchronized (PlaybackController.this.attachLock) {
                    for (Map.Entry<Integer, Long> entry : attachHandles.entrySet()) {
                        if (entry.getValue().equals(PlaybackController.this.attachHandles.get(entry.getKey()))) {
                            PlaybackController.this.attachHandles.remove(entry.getKey());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Detaches the handle of the channel shown in one window, on a new thread because DetachVK can
     * block for up to 5000 ms. Nothing happens for an empty window, for an RTSPCamera, or when the
     * channel cannot be found from the camera's device id and channel number.
     */
    private void detachWindow(final int winIndex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PlaybackController.this.playWindow.getCamera(winIndex) == null) {
                    return;
                }
                if (!(PlaybackController.this.playWindow.getCamera(winIndex) instanceof RTSPCamera)) {
                    DirectPBCamera camera = (DirectPBCamera) PlaybackController.this.playWindow.getCamera(winIndex);
                    if (camera != null) {
                        PartStatus channelInfo = ChannelDao2.getInstance().getChannel(Integer.valueOf(camera.loginParam.deviceID).intValue(), camera.channel);
                        if (channelInfo == null) {
                            return;
                        }
                        HashMap<Integer, Long> deepCopy = new HashMap();
                        HashMap<Integer, Long> attachHandles;
                        synchronized (PlaybackController.this.attachLock) {
                            attachHandles = (HashMap) SerializationUtils.deepCopy(PlaybackController.this.attachHandles);
                        }
                        // The lookup reads the copied map, while the removal below changes the
                        // live map under the lock.
                        if (attachHandles.containsKey(Integer.valueOf(channelInfo.getPartType()))) {
                            long attachHandle = attachHandles.get(Integer.valueOf(channelInfo.getPartType())).longValue();
                            LogHelper.d("blue", "onDetachCallbackByWinIndexattachHandle:" + attachHandle, null);
                            LogHelper.d("blue", "onDetachCallbackByWinIndexdetachResult:" + INetSDK.DetachVK(attachHandle, 5000) + " errorCode:" + INetSDK.GetLastError(), null);
                            synchronized (PlaybackController.this.attachLock) {
                                PlaybackController.this.attachHandles.remove(Integer.valueOf(channelInfo.getPartType()));
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Starts the record query for a channel in the local device tables. If the channel or its
     * device is missing, onPlayFailed is reported with code 20001 and the given channel id.
     * Otherwise a PlaybackTask runs and calls back onPlaybackReady.
     */
    public void startPlayTask(int winIndex, int channelId, NET_TIME startTime, NET_TIME endTime, int streamIndex, boolean useEncrypt) {
        LogHelper.d("playback", "time:" + startTime.toString() + "," + endTime.toString(), null);
        PartStatus channelInfo = ChannelDao2.getInstance().getChannelById(channelId);
        if (channelInfo == null) {
            if (this.listener != null) {
                this.listener.onPlayFailed(winIndex, 20001, channelId);
            }
            return;
        }
        DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceByChannelId(channelId);
        if (deviceInfo == null) {
            if (this.listener != null) {
                this.listener.onPlayFailed(winIndex, 20001, channelId);
            }
            return;
        }
        // Registers this controller for stop notifications so onStopped can start the next
        // pendingPlays entry.
        PlaybackListeners.setStopListener(this);
        PlaybackTask task = new PlaybackTask(winIndex, deviceInfo, channelInfo, startTime, endTime, streamIndex, this, useEncrypt, this.vkCallback);
        // The task is stored before execute, so stopWindow, isTaskRunning and getPlayingWindowIds
        // can see it at once. put replaces any earlier entry for the same window.
        synchronized (this.taskLock) {
            this.runningTasks.put(Integer.valueOf(winIndex), task);
        }
        task.execute(new String[0]);
    }

    /**
     * Same flow as startPlayTask for channels kept in the cloud database, whose ids carry an
     * offset of 1000000. An id of 1000012, for example, reads row 12. The device is then found by
     * the channel's serial number.
     */
    public void startPlayTaskFromDb(int winIndex, int channelId, NET_TIME startTime, NET_TIME endTime, int streamIndex, boolean useEncrypt, Context ctx, String cloudName) {
        LogHelper.d("playback", "time:" + startTime.toString() + "," + endTime.toString(), null);
        ChannelEntity channelEntity = ChannelDao.getInstance(ctx, cloudName).getChannelEntityById(channelId - 1000000);
        PartStatus channelInfo = channelEntity == null ? null : channelEntity.toChannel();
        if (channelInfo == null) {
            if (this.listener != null) {
                this.listener.onPlayFailed(winIndex, 20001, channelId);
                return;
            }
            return;
        }
        DeviceEntity deviceEntity = DeviceDao.getInstance(ctx, cloudName).getDeviceBySN(channelInfo.getChannelEntity().getDeviceSN());
        DeviceInfo deviceInfo = deviceEntity == null ? null : deviceEntity.toDevice();
        if (deviceInfo == null) {
            if (this.listener != null) {
                this.listener.onPlayFailed(winIndex, 20001, channelId);
                return;
            }
            return;
        }
        PlaybackListeners.setStopListener(this);
        // The stored password is run through AesDecrypt256 with the session crypto key before the
        // task uses deviceInfo to log in.
        deviceInfo.setPassword(Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getCrypto().getKey(), deviceInfo.getPassword()));
        PlaybackTask task = new PlaybackTask(winIndex, deviceInfo, channelInfo, startTime, endTime, streamIndex, this, useEncrypt, this.vkCallback);
        synchronized (this.taskLock) {
            this.runningTasks.put(Integer.valueOf(winIndex), task);
        }
        task.execute(new String[0]);
    }

    /**
     * Maps a wanted time to a playable one, assuming the record files are in time order. Returns
     * the time itself when it falls inside a file. Returns the next file's start when it falls in
     * a gap or before the first file. Returns -1 for no result, no files, or a time after the last
     * file's end. Example: with files 10:00–10:05 and 10:10–10:20, 10:07 gives 10:10, 10:12 gives
     * 10:12, and 10:25 gives -1. Times are seconds since 1970, as the seek bar reports them.
     */
    public long findSeekTime(long time, RecordQueryResult queryResult) {
        if (queryResult == null) {
            return -1;
        }
        List<NET_RECORDFILE_INFO> queryList = queryResult.getFiles();
        if (queryList == null || queryList.size() == 0) {
            return -1;
        }
        if (time < DateUtils.toSeconds(queryList.get(0).starttime)) {
            return DateUtils.toSeconds(queryList.get(0).starttime);
        }
        if (time > DateUtils.toSeconds(queryList.get(queryList.size() - 1).endtime)) {
            return -1;
        }
        // The bounds are inclusive: a time equal to a file's start or end returns itself, and only
        // times strictly between two files move to the next start.
        for (int i = 0; i < queryList.size(); i++) {
            NET_RECORDFILE_INFO info = queryList.get(i);
            if (time >= DateUtils.toSeconds(info.starttime) && time <= DateUtils.toSeconds(info.endtime)) {
                return time;
            }
            if (i < queryList.size() - 1) {
                NET_RECORDFILE_INFO next = queryList.get(i + 1);
                if (time > DateUtils.toSeconds(info.endtime) && time < DateUtils.toSeconds(next.starttime)) {
                    return DateUtils.toSeconds(next.starttime);
                }
            }
        }
        return -1;
    }

    /**
     * Runs when a PlaybackTask finishes its query. A non-zero queryIndex or an empty list is
     * reported through onPlayFailed, with queryIndex as the code and the channel's part type.
     * Otherwise it builds a RecordQueryResult, stores the attach handle and starts playRecord over
     * the whole span. In both cases the window's task entry is removed at the end.
     */
    @Override
    public void onPlaybackReady(int queryIndex, int winIndex, DeviceInfo deviceInfo, PartStatus channelInfo, List<NET_RECORDFILE_INFO> queryList, int streamIndex, int streamType, boolean useEncrypt, String psk, long attachHandle) {
        if (queryIndex != 0 || queryList == null || queryList.size() <= 0) {
            if (this.listener != null) {
                this.listener.onPlayFailed(winIndex, queryIndex, channelInfo.getPartType());
            }
        } else {
            NET_TIME startTime;
            NET_TIME stopTime;
            NET_TIME starttime = queryList.get(0).starttime;
            NET_TIME endTime = queryList.get(queryList.size() - 1).endtime;
            // startTime ends up as the earlier and stopTime as the later of both bounds
            if (DateUtils.compare(starttime, endTime) > 0) {
                stopTime = starttime;
                startTime = endTime;
            } else {
                stopTime = endTime;
                startTime = starttime;
            }
            // The span runs from the first file's start to the last file's end. The order of the
            // list is not checked beyond swapping those two bounds.
            Date date = DateUtils.toDate(startTime);
            Date date2 = DateUtils.toDate(stopTime);
            RecordQueryResult result = new RecordQueryResult();
            result.setStartMillis(DateUtils.toTimestamp(startTime));
            result.setFiles(queryList);
            result.setDuration(((float) (date2.getTime() - result.getStartDate().getTime())) / 1000.0f);
            // Span in whole seconds, raised to 1 when it is 0 so the scale division below never
            // divides by zero. For a one-hour span the scale is DEFAULT_DESIRED_TIME_SPAN_SECONDS
            // / 3600.
            long scale = (date2.getTime() - date.getTime()) / 1000;
            if (scale == 0) {
                scale = 1;
            }
            result.setScale(((float) DateSeekBar.DEFAULT_DESIRED_TIME_SPAN_SECONDS) / ((float) scale));
            // The result is attached to the window under the key "winCell".
            this.playWindow.addFlag(winIndex, "winCell", result);
            // -1 means the task produced no attach handle; any other value is kept so
            // detachWindow, detachAllHandles and vkCallback can find it.
            if (attachHandle != -1) {
                LogHelper.d("blue", "onQueryRecordResultByTypeattachHandle:" + attachHandle, null);
                synchronized (this.attachLock) {
                    this.attachHandles.put(Integer.valueOf(channelInfo.getPartType()), Long.valueOf(attachHandle));
                }
            }
            // Plays on the channel's zone number, not its id; the streamIndex argument becomes
            // playRecord's streamType.
            playRecord(winIndex, deviceInfo, channelInfo.getZone(), startTime, stopTime, streamIndex, psk);
        }
        synchronized (this.taskLock) {
            this.runningTasks.remove(Integer.valueOf(winIndex));
        }
    }

    /**
     * Seeks a window to an absolute time in milliseconds after leaving frame-step mode. A stopped
     * window is started first; in asynchronous mode the seek follows, while in synchronous mode a
     * stopped window is only started. A paused window is resumed after the seek. State 0 is then
     * reported.
     */
    public void seekWindow(int winIndex, long positionMillis) {
        if (this.playWindow == null) {
            return;
        }
        if (this.playWindow.getCamera(winIndex) != null) {
            stopFrameStep(winIndex);
            int status = this.playWindow.getPlayerStatus(winIndex);
            if (status == PlayerComponentApi.STATUS_STOPED) {
                playWindow(winIndex);
                if (audioOn) {
                    this.playWindow.playAudio(winIndex);
                }
                if (this.playbackMode == 0) {
                    seekPlayer(winIndex, new Time(positionMillis));
                }
            } else {
                seekPlayer(winIndex, new Time(positionMillis));
            }
            if (status == PlayerComponentApi.STATUS_PAUSE) {
                resumeWindow(winIndex);
            }
            if (this.listener != null) {
                this.listener.onPlayStateChanged(winIndex, 0);
            }
        }
    }

    /**
     * Frame stepping is tracked by the "framePlay" flag; a missing flag counts as off. Clearing it
     * switches the player back to continuous frames.
     */
    private void stopFrameStep(int index) {
        if (this.playWindow.getFlag(index, "framePlay") == null) {
            return;
        }
        if (((Boolean) this.playWindow.getFlag(index, "framePlay")).booleanValue()) {
            this.playWindow.playContinuousFrame(index);
            this.playWindow.addFlag(index, "framePlay", Boolean.valueOf(false));
        }
    }

    /**
     * Used for every start of a window; follows the playbackMode split and in synchronous mode
     * reports the result with code 0.
     */
    private void playWindow(int index) {
        if (this.playbackMode == 0) {
            this.playWindow.playAsync(index);
            return;
        }
        int result = this.playWindow.play(index);
        if (this.listener != null) {
            this.listener.onPlayerResult(index, result, 0);
        }
    }

    /**
     * Follows the playbackMode split; in synchronous mode reports the result with code 3.
     */
    private void resumeWindow(int index) {
        if (this.playbackMode == 0) {
            this.playWindow.resumeAsync(index);
            return;
        }
        int result = this.playWindow.resume(index);
        if (this.listener != null) {
            this.listener.onPlayerResult(index, result, 3);
        }
    }

    /**
     * Builds a DirectPBCamera for the channel and time range, with begin and end converted to
     * milliseconds, puts it into the window and starts it. A non-empty psk turns on encryption.
     * Without a playWindow it reports result -1 with code 0 and does nothing else.
     */
    public void playRecord(int index, DeviceInfo deviceInfo, int channel, NET_TIME beginTime, NET_TIME endTime, int streamType, String psk) {
        if (this.playWindow == null) {
            if (this.listener != null) {
                this.listener.onPlayerResult(index, -1, 0);
            }
            return;
        }
        LoginParam param = DeviceLoginHelper.getInstance().buildDeviceLoginParam(deviceInfo);
        DirectPBCamera camera = new DirectPBCamera();
        camera.loginParam = param;
        camera.channel = channel;
        camera.streamType = streamType;
        camera.beginTime = DateUtils.toMillis(beginTime);
        camera.endTime = DateUtils.toMillis(endTime);
        if (!TextUtils.isEmpty(psk)) {
            camera.setEncrypt(true);
            camera.setPsk(psk);
        }
        this.playWindow.addCamera(index, camera);
        playWindow(index);
    }

    /**
     * Stops one window. The key detach is started, then any queued task for the window is
     * cancelled and removed, then the superclass stops the player. The speed icon is then reset
     * and the window reported as stopped with state 1.
     */
    @Override
    public void stopWindow(int index, String streamName) {
        detachWindow(index);
        synchronized (this.taskLock) {
            if (this.runningTasks.containsKey(Integer.valueOf(index))) {
                this.runningTasks.get(Integer.valueOf(index)).cancel(true);
                this.runningTasks.remove(Integer.valueOf(index));
            }
        }
        super.stopWindow(index, streamName);
        setSpeedIcon(index, 2, 1.0f);
        if (this.listener != null) {
            this.listener.onWindowStopped(index);
            this.listener.onPlayStateChanged(index, 1);
        }
    }

    /**
     * Steps the speed by powers of two between 1/8x and 8x, wrapping back to 1x past either end:
     * 8x doubled gives 16, which becomes 1, and 1/8x halved gives 1/16, which becomes 1. Nothing
     * happens unless the window has a camera, its stream has played, and it is not stopped.
     */
    public void changeSpeed(int winIndex, boolean increase, String sign) {
        if (this.playWindow != null) {
            if (!this.playWindow.isCameraExist(winIndex)) {
                return;
            }
            stopFrameStep(winIndex);
            if (this.playWindow.isStreamPlayed(winIndex) && this.playWindow.getPlayerStatus(winIndex) != PlayerComponentApi.STATUS_STOPED) {
                boolean paused = false;
                float speed = this.playWindow.getPlaySpeed(winIndex);
                if (increase) {
                    speed *= 2.0f;
                    if (speed > 8.0f) {
                        speed = 1.0f;
                    }
                } else {
                    speed /= 2.0f;
                    if (speed < 0.125f) {
                        speed = 1.0f;
                    }
                }
                // Toolbar prefix: 0.25 gives 1/0.25 = 4 and "1/4X ", 4.0 gives "4X ", and 1.0
                // gives an empty prefix before sign.
                String speedTip = "";
                if (1.0f / speed > 1.0f) {
                    speedTip = "1/" + ((int) (1.0f / speed)) + "X ";
                } else if (speed > 1.0f) {
                    speedTip = ((int) speed) + "X ";
                }
                this.playWindow.setToolbarText(winIndex, speedTip + sign);
                this.playWindow.setPlaySpeed(winIndex, speed);
                setSpeedIcon(winIndex, 2, speed);
                if (this.listener != null) {
                    this.listener.onPlayStateChanged(winIndex, 0);
                }
                // A paused window is resumed so the new speed takes effect in playback.
                if (this.playWindow.getPlayerStatus(winIndex) == PlayerComponentApi.STATUS_PAUSE) {
                    paused = true;
                }
                if (paused) {
                    resumeWindow(winIndex);
                }
            }
        }
    }

    /**
     * Like changeSpeed, but a step past 8x or below 1/8x keeps the current speed instead of
     * wrapping. The speed is set on a new thread between onSpeedChangeStart and onSpeedChangeEnd,
     * and the toolbar is updated afterwards on the UI thread of ctx.
     */
    public void changeSpeedAsync(final Activity ctx, final int winIndex, boolean increase, final String sign) {
        if (this.playWindow != null) {
            if (!this.playWindow.isCameraExist(winIndex)) {
                return;
            }
            stopFrameStep(winIndex);
            if (this.playWindow.isStreamPlayed(winIndex) && this.playWindow.getPlayerStatus(winIndex) != PlayerComponentApi.STATUS_STOPED) {
                float currentSpeed = this.playWindow.getPlaySpeed(winIndex);
                float newSpeed;
                if (increase) {
                    newSpeed = currentSpeed * 2.0f;
                    if (newSpeed > 8.0f) {
                        newSpeed = currentSpeed;
                    }
                } else {
                    newSpeed = currentSpeed / 2.0f;
                    if (newSpeed < 0.125f) {
                        newSpeed = currentSpeed;
                    }
                }
                if (this.listener != null) {
                    this.listener.onSpeedChangeStart();
                }
                // Copied into a final local so both Runnables can capture it.
                final float speed = newSpeed;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlaybackController.this.playWindow.setPlaySpeed(winIndex, speed);
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean paused = false;
                                if (PlaybackController.this.listener != null) {
                                    PlaybackController.this.listener.onSpeedChangeEnd();
                                }
                                String speedTip = "";
                                if (1.0f / speed > 1.0f) {
                                    speedTip = "1/" + ((int) (1.0f / speed)) + "X ";
                                } else if (speed > 1.0f) {
                                    speedTip = ((int) speed) + "X ";
                                }
                                PlaybackController.this.playWindow.setToolbarText(winIndex, speedTip + sign);
                                PlaybackController.this.setSpeedIcon(winIndex, 2, speed);
                                if (PlaybackController.this.listener != null) {
                                    PlaybackController.this.listener.onPlayStateChanged(winIndex, 0);
                                }
                                if (PlaybackController.this.playWindow.getPlayerStatus(winIndex) == PlayerComponentApi.STATUS_PAUSE) {
                                    paused = true;
                                }
                                if (paused) {
                                    PlaybackController.this.resumeWindow(winIndex);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Shows a speed badge in toolbar slot icoId. At 1x the image is hidden; each other power of
     * two from 1/8 to 8 registers its drawable under its name and shows it. Exact float comparison
     * works because these speeds come from halving or doubling 1, which stays exact in binary
     * floating point. Any other speed leaves the slot visible with no new image set.
     */
    public void setSpeedIcon(int windowIndex, int icoId, float speed) {
        this.playWindow.setToolbarImageVisible(windowIndex, icoId, 0);
        if (speed == 1.0f) {
            this.playWindow.setToolbarImageVisible(windowIndex, icoId, 8);
        } else if (speed == 0.5f) {
            this.playWindow.setToolbarImage("R.drawable.playback_1_2x_h", R.drawable.playback_1_2x_h);
            this.playWindow.showToolbarImage(windowIndex, icoId, "R.drawable.playback_1_2x_h");
        } else if (speed == 0.25f) {
            this.playWindow.setToolbarImage("R.drawable.playback_1_4x_h", R.drawable.playback_1_4x_h);
            this.playWindow.showToolbarImage(windowIndex, icoId, "R.drawable.playback_1_4x_h");
        } else if (speed == 0.125f) {
            this.playWindow.setToolbarImage("R.drawable.playback_1_8x_h", R.drawable.playback_1_8x_h);
            this.playWindow.showToolbarImage(windowIndex, icoId, "R.drawable.playback_1_8x_h");
        } else if (speed == 2.0f) {
            this.playWindow.setToolbarImage("R.drawable.playback_2x_h", R.drawable.playback_2x_h);
            this.playWindow.showToolbarImage(windowIndex, icoId, "R.drawable.playback_2x_h");
        } else if (speed == 4.0f) {
            this.playWindow.setToolbarImage("R.drawable.playback_4x_h", R.drawable.playback_4x_h);
            this.playWindow.showToolbarImage(windowIndex, icoId, "R.drawable.playback_4x_h");
        } else if (speed == 8.0f) {
            this.playWindow.setToolbarImage("R.drawable.playback_8x_h", R.drawable.playback_8x_h);
            this.playWindow.showToolbarImage(windowIndex, icoId, "R.drawable.playback_8x_h");
        }
    }

    /**
     * Sets the same callback on the superclass and on this class, so both layers report to it.
     */
    public void setPlaybackListener(PlaybackWindowCallback listener) {
        super.setCallback(listener);
        this.listener = listener;
    }

    public void selectWindow(int index) {
        this.playWindow.setCellSelected(index);
    }

    /**
     * Pauses every window that is playing.
     */
    public void pauseAll() {
        for (Integer index : this.playWindow.getAllCameras().keySet()) {
            if (this.playWindow.getPlayerStatus(index) == PlayerComponentApi.STATUS_PLAYING) {
                pauseWindow(index);
            }
        }
    }

    public void setWindowText(int index, String text) {
        this.playWindow.setToolbarText(index, text);
    }

    /**
     * Called by the owner to clear the open guard once the open click has been handled.
     */
    public void setOpenPending(boolean pending) {
        this.openPending = pending;
    }

    /**
     * Cancels every queued task with interruption and empties the map in one locked step.
     */
    public void cancelAllTasks() {
        synchronized (this.taskLock) {
            for (Map.Entry<Integer, PlaybackTask> entry : this.runningTasks.entrySet()) {
                entry.getValue().cancel(true);
            }
            this.runningTasks.clear();
        }
    }

    /**
     * Dispatches window control buttons. Open is forwarded only when controls are not locked and
     * no open is pending, and it sets the pending guard. Refresh and lock are forwarded. Replay
     * toggles playback in place.
     */
    @Override
    public void onControlClick(int viewId, IWindowListener.ControlType controlType) {
        if (controlType == IWindowListener.ControlType.Control_Open) {
            if (this.controlsLocked) {
                return;
            }
            if (this.openPending) {
                return;
            }
            this.openPending = true;
            if (this.listener != null) {
                this.listener.onOpenClick(viewId);
            }
        } else if (controlType == IWindowListener.ControlType.Control_Reflash) {
            if (this.listener != null) {
                this.listener.onRefreshClick(viewId);
            }
        } else if (controlType == IWindowListener.ControlType.Control_Replay) {
            togglePlay(viewId);
        } else if (controlType == IWindowListener.ControlType.Control_Lock && this.listener != null) {
            this.listener.onLockClick(viewId);
        }
    }

    /**
     * Despite its name, this only sets playbackMode, which picks async or synchronous player
     * calls.
     */
    public void saveSnapshot(int playbackMode) {
        this.playbackMode = playbackMode;
    }

    /**
     * Makes toolbar button 0 flash while the window is zoomed past 1.0 and stops it at 1.0 or
     * below.
     */
    @Override
    public void onEZooming(int viewId, float zoomLevel) {
        super.onEZooming(viewId, zoomLevel);
        if (this.playWindow == null) {
            return;
        }
        if (zoomLevel <= 1.0f) {
            this.playWindow.stopToolbarBtnFlash(viewId, 0, IWindowComponent.FlashMode.Normal);
        } else {
            this.playWindow.startToolbarBtnFlash(viewId, 0, IWindowComponent.FlashMode.Normal);
        }
    }

    /**
     * Leaves fish-eye mode on the selected window and turns e-zoom back on. The window is resumed
     * only when used is true, and listeners are told that the mode is now off. Does nothing when
     * fish-eye is off.
     */
    public void disableFishEyeMode(boolean used) {
        int index = this.playWindow.getSelectedWindowIndex();
        if (this.fishEyeEnabled) {
            this.playWindow.disableFishEye(index);
            this.playWindow.enableEZoom(index);
            if (used) {
                this.playWindow.resumeWindow(index);
            }
            this.fishEyeEnabled = false;
            if (this.listener != null) {
                this.listener.onFishEyeChanged(this.fishEyeEnabled);
            }
        }
    }

    /**
     * Window dragging is passed to the listener only when neither fish-eye nor the control lock is
     * active; the superclass is always told.
     */
    @Override
    public void onMoveWindowBegin(int index) {
        super.onMoveWindowBegin(index);
        if (this.fishEyeEnabled) {
            return;
        }
        if (this.controlsLocked) {
            return;
        }
        if (this.listener != null) {
            this.listener.onMoveWindowBegin(index);
        }
    }

    /**
     * When a listener is set, its answer decides the return value. Otherwise the superclass
     * handler runs a second time to supply it.
     */
    @Override
    public boolean onMoveWindowEnd(int index, float rawX, float rawY) {
        super.onMoveWindowEnd(index, rawX, rawY);
        if (this.listener != null) {
            return this.listener.onMoveWindowEnd(index, rawX, rawY);
        }
        return super.onMoveWindowEnd(index, rawX, rawY);
    }

    @Override
    public void onMovingWindow(int index, float offsetX, float offsetY) {
        super.onMovingWindow(index, offsetX, offsetY);
        if (this.listener != null) {
            this.listener.onMovingWindow(index, offsetX, offsetY);
        }
    }

    @Override
    public void onPlayFinished(int index) {
        super.onPlayFinished(index);
        if (this.listener != null) {
            this.listener.onPlaybackFinished(index);
        }
    }

    @Override
    public void onPlayerTime(int index, Time time) {
        super.onPlayerTime(index, time);
        if (this.listener != null) {
            this.listener.onPlaybackTime(index, time);
        }
    }

    /**
     * A double-click on a window zoomed past 1.0 resets the zoom, stops the flash and returns
     * true. Otherwise, fish-eye is left when winIndex is 1, the snapshot timer stops when this is
     * not the streamIndex window, and the method returns false.
     */
    @Override
    public boolean onWindowDBClick(int index, int winIndex) {
        if (this.playWindow.getScale(index) > 1.0f) {
            this.playWindow.setIdentity(index);
            this.playWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
            return true;
        }
        if (winIndex == 1 && this.fishEyeEnabled) {
            disableFishEyeMode(false);
        }
        if (this.streamIndex != index) {
            stopSnapshotTimer();
        }
        return false;
    }

    @Override
    public void onWindowSelected(int index) {
        super.onWindowSelected(index);
        if (this.listener != null) {
            this.listener.onWindowSelected(index);
        }
    }

    @Override
    public void onSelectWinIndexChange(int windowCount, int index) {
        super.onSelectWinIndexChange(windowCount, index);
        if (this.listener != null) {
            this.listener.onSelectWinIndexChange(windowCount, index);
        }
    }

    /**
     * Switches fish-eye on or off for a window whose stream has played. Turning it on resets zoom,
     * disables e-zoom and maximizes the window, and happens only if enableFishEye returns true.
     * The listener is told the resulting state even when enabling failed.
     */
    public void toggleFishEye(int index) {
        if (this.playWindow == null) {
            return;
        }
        if (!this.playWindow.isStreamPlayed(index)) {
            return;
        }
        if (this.fishEyeEnabled) {
            this.playWindow.disableFishEye(index);
            this.playWindow.enableEZoom(index);
            this.playWindow.resumeWindow(index);
            this.fishEyeEnabled = false;
        } else if (this.playWindow.enableFishEye(index)) {
            this.playWindow.setIdentity(index);
            this.playWindow.disableEZoom(index);
            this.playWindow.maximizeWindow(index);
            this.fishEyeEnabled = true;
        }
        if (this.listener != null) {
            this.listener.onFishEyeChanged(this.fishEyeEnabled);
        }
    }

    /**
     * Collects channel ids for windows 0 to 3 plus the channels of queued tasks. Cloud
     * (RTSPCamera) windows are matched to a database row by serial and channel number and offset
     * by 1000000, so row 5 becomes 1000005, matching the ids startPlayTaskFromDb expects. Windows
     * whose channel cannot be resolved are skipped.
     */
    public ArrayList<Integer> getPlayingWindowIds() {
        ArrayList<Integer> result = new ArrayList();
        for (int i = 0; i < 4; i++) {
            if (this.playWindow.getCamera(i) != null) {
                int id;
                if (this.playWindow.getCamera(i) instanceof RTSPCamera) {
                    RTSPCamera camera = (RTSPCamera) this.playWindow.getCamera(i);
                    ChannelEntity entity = ChannelDao.getInstance(AppSession.getApp().getContext(), AppSession.getAccount().getUsername(3)).getChannelBySNAndNum(camera.getSn(), camera.getChannelNum());
                    if (entity == null) {
                        continue;
                    }
                    id = entity.getId() + 1000000;
                } else {
                    PartStatus info = getChannelInfoAt(i);
                    if (info == null) {
                        continue;
                    }
                    id = info.getPartType();
                }
                result.add(Integer.valueOf(id));
            }
        }
        synchronized (this.taskLock) {
            for (Map.Entry<Integer, PlaybackTask> entry : this.runningTasks.entrySet()) {
                result.add(Integer.valueOf(entry.getValue().channelInfo.getPartType()));
            }
        }
        return result;
    }

    public boolean isTaskRunning(int windowIndex) {
        boolean containsKey;
        synchronized (this.taskLock) {
            containsKey = this.runningTasks.containsKey(Integer.valueOf(windowIndex));
        }
        return containsKey;
    }

    /**
     * Handles the play/pause button by current state and reports the new state: 2 after pausing, 1
     * for a status not handled, and 0 otherwise. In frame-step mode it returns to continuous play
     * and restarts a stopped window. A stopped cloud window is handed to onCloudReplay; other
     * stopped windows start again locally.
     */
    public void togglePlay(int winIndex) {
        if (this.playWindow == null) {
            return;
        }
        if (this.playWindow.getCamera(winIndex) != null) {
            int status = this.playWindow.getPlayerStatus(winIndex);
            boolean isFrame = this.playWindow.getFlag(winIndex, "framePlay") != null ? ((Boolean) this.playWindow.getFlag(winIndex, "framePlay")).booleanValue() : false;
            int playstatus = 0;
            if (isFrame) {
                stopFrameStep(winIndex);
                if (status == PlayerComponentApi.STATUS_STOPED) {
                    playWindow(winIndex);
                    if (audioOn) {
                        this.playWindow.playAudio(winIndex);
                    }
                }
            } else if (status == PlayerComponentApi.STATUS_PLAYING || status == PlayerComponentApi.STATUS_REQUESING) {
                // Pausing also ends a running recording, with 1 passed to stopRecording. If that
                // recording began less than 1000 ms ago, the method returns here with the window
                // paused and the recording left running, and no state change is reported.
                pauseWindow(winIndex);
                if (this.playWindow.isRecording(winIndex)) {
                    if (this.playWindow.getFlag(winIndex, "startTime") != null && System.currentTimeMillis() - ((Long) this.playWindow.getFlag(winIndex, "startTime")).longValue() < 1000) {
                        return;
                    }
                    stopRecording(winIndex, 1);
                }
                playstatus = 2;
            } else if (status == PlayerComponentApi.STATUS_PAUSE) {
                resumeWindow(winIndex);
            } else if (status == PlayerComponentApi.STATUS_STOPED) {
                if (this.playWindow.getCamera(winIndex) instanceof RTSPCamera) {
                    LogHelper.d("blue", "paas replay", null);
                    this.listener.onCloudReplay(winIndex);
                } else {
                    playWindow(winIndex);
                }
                if (audioOn) {
                    this.playWindow.playAudio(winIndex);
                }
            } else {
                playstatus = 1;
            }
            if (this.listener != null) {
                this.listener.onPlayStateChanged(winIndex, playstatus);
            }
        }
    }

    /**
     * Follows the playbackMode split; in synchronous mode reports the result with code 2.
     */
    public void pauseWindow(int index) {
        if (this.playbackMode == 0) {
            this.playWindow.pauseAsync(index);
            return;
        }
        int result = this.playWindow.pause(index);
        if (this.listener != null) {
            this.listener.onPlayerResult(index, result, 2);
        }
    }

    /**
     * Advances one frame on a window that has a camera and is not stopped, and marks it with the
     * "framePlay" flag. The next seek, speed change or toggle uses that flag to return to
     * continuous play. The speed badge is reset and state 2 reported.
     */
    public void stepFrame(int index) {
        if (this.playWindow == null) {
            return;
        }
        if (!this.playWindow.isCameraExist(index)) {
            return;
        }
        if (this.playWindow.getPlayerStatus(index) == PlayerComponentApi.STATUS_STOPED) {
            return;
        }
        this.playWindow.playNextFrame(index);
        this.playWindow.addFlag(index, "framePlay", Boolean.valueOf(true));
        setSpeedIcon(index, 2, 1.0f);
        if (this.listener != null) {
            this.listener.onPlayStateChanged(index, 2);
        }
    }

    /**
     * Tasks are cancelled before clearAll, and the listener is set to null before the superclass
     * releases, so no callbacks reach the listener afterwards.
     */
    @Override
    public void release() {
        cancelAllTasks();
        clearAll();
        this.listener = null;
        super.release();
    }

    /**
     * Stop notification from PlaybackListeners. If requests are waiting, it starts the head of
     * pendingPlays, routing ids of 1000000 or more to the database path, and removes it. That
     * start registers this controller for stop notifications again. Only when the queue is empty
     * is the stop listener cleared.
     */
    @Override
    public void onStopped() {
        if (pendingPlays.size() != 0) {
            int id = pendingPlays.get(0).channelId;
            if (id >= 1000000) {
                startPlayTaskFromDb(pendingPlays.get(0).windowIndex, id, pendingPlays.get(0).startTime, pendingPlays.get(0).endTime, pendingPlays.get(0).streamType, pendingPlays.get(0).flag, AppSession.getApp().getContext(), AppSession.getAccount().getUsername(3));
            } else {
                startPlayTask(pendingPlays.get(0).windowIndex, id, pendingPlays.get(0).startTime, pendingPlays.get(0).endTime, pendingPlays.get(0).streamType, pendingPlays.get(0).flag);
            }
            pendingPlays.remove(0);
            return;
        }
        PlaybackListeners.clearStopListener();
    }

    /**
     * Stops everything. The key detach runs in the background, tasks are cancelled and fish-eye is
     * left before the superclass clears the windows. Speed badges are then reset for the cells of
     * the current page, and -1 is reported as the window index with state 1.
     */
    @Override
    public void clearAll() {
        detachAllHandles();
        cancelAllTasks();
        if (this.fishEyeEnabled) {
            disableFishEyeMode(false);
        }
        super.clearAll();
        // First cell of the current page: with 4 cells per page, page 1 covers indices 4 to 7.
        int start = this.playWindow.getCurrentPage() * this.playWindow.getPageCellNumber();
        for (int i = start; i < this.playWindow.getPageCellNumber() + start; i++) {
            setSpeedIcon(i, 2, 1.0f);
        }
        if (this.listener != null) {
            this.listener.onWindowStopped(-1);
            this.listener.onPlayStateChanged(-1, 1);
        }
    }
}
