/*
 * Plays recorded door images back as a slideshow. It queries the record files of one device
 * channel in a time range, downloads each file through the NetSDK into a save folder, and shows
 * one downloaded image per second through a PlaybackImageCallback. startPlayback and
 * restartPlayback run the query and then the download loop on the caller's thread, while seek and
 * resume start the loop on a new thread. The download loop and a one-second timer task share
 * recordIndex, currentSegment and imagePaths under the lock monitor. Each download waits on
 * downloadWaiter until the SDK's position callback reports that it is complete.
 */
package com.mm.android.direct.door.playback.playbackimage;

import android.util.Pair;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.session.AppSession;
import com.mm.android.direct.commonmodule.utility.DirectoryUtils;
import com.mm.android.direct.commonmodule.utility.FileUtils;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.cctv.playback.DownloadLock;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.entity.QueryResult;
import com.mm.entity.ReplayParams;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.login.session.DdnsResultListener;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.common.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RecordImageDownloader implements CB_fDownLoadPosCallBack, DdnsResultListener {
    private PlaybackImageCallback imageCallback;
    private DeviceInfo device;
    private int channel;
    private Timer timer;
    private TimerTask timerTask;
    private String savePath;
    private String snapshotTag;
    /**
     * Zero-length array used only as a monitor. It guards the download position, the display
     * position and imagePaths, which the download loop, the timer task, seek and resume all share.
     */
    private byte[] lock = new byte[0];
    /**
     * Completion flag for one SDK download. invoke marks it done and notifies, and
     * downloadRecordFile waits on it and then resets it.
     */
    private DownloadLock downloadWaiter = new DownloadLock(false);
    /**
     * Slots filled by the record query. Only the first recordCount entries hold found records; the
     * rest stay as empty objects.
     */
    private NET_RECORDFILE_INFO[] records;
    /**
     * Maps a record index to its local image path. A failed or timed-out download maps to the
     * string "null", which the timer still passes on to onImagePath.
     */
    private HashMap<Integer, String> imagePaths;
    /**
     * Set by stop, by seek and at the end of playback. The download loop returns at its next check
     * under the lock when this is true.
     */
    private boolean cancelling;
    private boolean playing = false;
    /**
     * True while no download loop runs. downloadRecords starts only when it is true, and seek uses
     * it to decide whether to start a new loop thread.
     */
    private boolean idle = true;
    /**
     * Next record to download. currentSegment is the next record to show.
     */
    private int recordIndex;
    private long downloadHandle;
    private int recordCount = 0;
    private boolean seeking;
    private int currentSegment;
    /**
     * Keeps startTimer from creating a second timer. stop and the end of playback clear it.
     */
    private boolean timerStarted;

    /**
     * Runs once per second. If playing and the current segment's image is in imagePaths, it shows
     * the image and moves to the next segment. If the image is not there yet, the same segment is
     * tried on the next tick, so the display waits for the download.
     */
    private class PlayTimerTask extends TimerTask {
        PlayTimerTask() {
        }

        public void run() {
            synchronized (RecordImageDownloader.this.lock) {
                if (RecordImageDownloader.this.playing && RecordImageDownloader.this.currentSegment < RecordImageDownloader.this.records.length) {
                    if (RecordImageDownloader.this.imagePaths.containsKey(Integer.valueOf(RecordImageDownloader.this.currentSegment))) {
                        RecordImageDownloader.this.onImageReady(RecordImageDownloader.this.imagePaths.get(Integer.valueOf(RecordImageDownloader.this.currentSegment)));
                        // onImageReady may end playback, which resets currentSegment to 0 and
                        // clears timerTask. This check then fails, so the reset index is not
                        // advanced. A task that a newer timer has replaced never advances either.
                        if (RecordImageDownloader.this.timerTask == this) {
                            RecordImageDownloader.this.currentSegment = RecordImageDownloader.this.currentSegment + 1;
                        }
                    }
                }
            }
        }
    }

    public RecordImageDownloader() {
        this.imagePaths = new HashMap<>();
        this.snapshotTag = "";
        // The registration lets onDomainResolved report errors. destroy removes it.
        DeviceLoginHelper.getInstance().addListener(this);
    }

    /**
     * Names the local image after the record's start time: fourteen zero-padded digits from year
     * to second, plus .jpg. downloadRecords builds the same name, which lets saveSnapshot find the
     * downloaded file.
     */
    private String buildImageName(NET_RECORDFILE_INFO info) {
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg", new Object[]{Long.valueOf(info.starttime.dwYear), Long.valueOf(info.starttime.dwMonth), Long.valueOf(info.starttime.dwDay), Long.valueOf(info.starttime.dwHour), Long.valueOf(info.starttime.dwMinute), Long.valueOf(info.starttime.dwSecond)});
    }

    @Override
    public void onError(String exception) {
    }

    /**
     * Downloads records one at a time from recordIndex up to the recordCount field, with 100 ms
     * sleeps around each step. It returns when all are done or cancelling is set, leaving idle
     * true. With five or fewer records the timer starts at once; otherwise it starts when
     * recordIndex reaches 5, so several images are ready before display begins. The parameter is
     * used only for that threshold, and a call made while another loop runs returns at once.
     */
    private void downloadRecords(final DeviceInfo device, final int recordCount) {
        String str;
        if (idle) {
            idle = false;
            if (recordCount <= 5) {
                startTimer();
            }
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // The whole download runs inside the lock. seek, resume's thread and the timer
                // tick therefore wait for the current file, up to the 10 second download wait,
                // before they read or change positions.
                synchronized (this.lock) {
                    if (this.recordIndex == 5) {
                        startTimer();
                    }
                    if (this.cancelling) {
                        idle = true;
                        return;
                    }
                    str = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg", this.records[this.recordIndex].starttime.dwYear, Long.valueOf(records[recordIndex].starttime.dwMonth), Long.valueOf(records[recordIndex].starttime.dwDay), Long.valueOf(records[recordIndex].starttime.dwHour), Long.valueOf(records[recordIndex].starttime.dwMinute), Long.valueOf(records[recordIndex].starttime.dwSecond));
                    downloadRecordFile(device, this.savePath + str, this.records[this.recordIndex], recordIndex);
                    // Releases the login that downloadRecordFile took for this file.
                    LoginManager.instance().release(String.valueOf(device.getId()));
                    // After a seek the index stays where seek put it, so the next pass handles the
                    // target record. While seeking is set, downloadRecordFile also skips storing
                    // the path it just downloaded.
                    if (this.seeking) {
                        this.seeking = false;
                    } else {
                        this.recordIndex++;
                    }
                    if (this.recordIndex >= this.recordCount) {
                        idle = true;
                        return;
                    }
                }
                try {
                    Thread.yield();
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the flag the timer task reads and reports the change to the callback.
     */
    private void setPlaying(boolean playing) {
        this.playing = playing;
        if (this.imageCallback != null) {
            this.imageCallback.onPlayingChanged(this.playing);
        }
    }

    /**
     * Gets one record's image into savedPath and stores the result under position in imagePaths.
     * An existing file is reused without downloading, so images stay usable after imagePaths is
     * cleared at the end of playback. Returns false with no entry when login fails, and false with
     * a "null" entry when the SDK gives no handle. Otherwise it returns true, including when the
     * wait times out.
     */
    private boolean downloadRecordFile(DeviceInfo device, String savedPath, NET_RECORDFILE_INFO fileInfo, int position) {
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
        if (loginHandle == null || loginHandle.handle == 0) {
            return false;
        }
        if (new File(savedPath).exists()) {
            this.imagePaths.put(Integer.valueOf(position), savedPath);
        } else {
            this.downloadHandle = INetSDK.DownloadByRecordFile(loginHandle.handle, fileInfo, savedPath, this);
            if (0 == this.downloadHandle) {
                this.imagePaths.put(Integer.valueOf(position), "null");
                return false;
            }
            try {
                // Checking done before waiting covers a completion callback that arrived before
                // this thread got here. Without the check, the thread would sleep the full 10
                // seconds.
                synchronized (this.downloadWaiter) {
                    if (!this.downloadWaiter.done) {
                        this.downloadWaiter.wait(10000);
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // With no completion within 10 seconds, the partial file is deleted so a later pass
            // does not reuse it as a finished image. The SDK download is stopped in both cases.
            synchronized (this.downloadWaiter) {
                if (this.downloadWaiter.done) {
                    if (!this.seeking) {
                        this.imagePaths.put(Integer.valueOf(position), savedPath);
                    }
                    this.downloadWaiter.reset();
                } else {
                    File picFile = new File(savedPath);
                    if (picFile.exists()) {
                        picFile.delete();
                    }
                    this.imagePaths.put(Integer.valueOf(position), "null");
                }
                INetSDK.StopDownload(this.downloadHandle);
            }
        }
        return true;
    }

    /**
     * Maps a time in seconds to a record: an exact start match; else the record before the first
     * one that starts later; else the last record. For starts at 100, 160 and 220, a seek to 170
     * stops at 220 and returns 1. A seek to 50 returns 0, and a seek to 300 returns 2. seek calls
     * it under the lock and only when records exist.
     */
    private int findRecordIndex(int seekTime) {
        for (int i = 0; i < this.recordCount; i++) {
            long imgTime = DateUtils.toSeconds(this.records[i].starttime);
            if (imgTime == ((long) seekTime)) {
                return i;
            }
            if (imgTime > ((long) seekTime)) {
                return i > 0 ? i - 1 : i;
            }
        }
        return this.recordCount - 1;
    }

    /**
     * Shows one image and its start time. If that was the last found record, it stops the timer,
     * resets both positions and imagePaths, sets cancelling to end the download loop, and reports
     * the end of playback. With no callback set it does nothing, including that reset.
     */
    private void onImageReady(String path) {
        if (this.imageCallback != null) {
            this.imageCallback.onImagePath(path);
            this.imageCallback.onTimeChanged(this.currentSegment, this.records[this.currentSegment].starttime);
            // The timer task already holds this monitor when it calls here, and Java monitors are
            // reentrant.
            synchronized (this.lock) {
                if (this.currentSegment + 1 >= this.recordCount) {
                    setPlaying(false);
                    this.recordIndex = 0;
                    this.currentSegment = 0;
                    this.imagePaths.clear();
                    if (this.timerTask != null) {
                        this.timerTask.cancel();
                        this.timerTask = null;
                    }
                    if (this.timer != null) {
                        this.timer.cancel();
                        this.timer = null;
                    }
                    this.cancelling = true;
                    this.seeking = false;
                    this.timerStarted = false;
                    this.imageCallback.onPlaybackEnd();
                }
            }
        }
    }

    private void notifySegments() {
        ArrayList<Pair<NET_TIME, NET_TIME>> segmentList = new ArrayList();
        // The loop covers every found record, the last one included.
        for (int i = 0; i < this.recordCount; i++) {
            segmentList.add(new Pair(this.records[i].starttime, this.records[i].endtime));
        }
        if (this.imageCallback != null) {
            this.imageCallback.showRecordSegments(segmentList);
        }
    }

    /**
     * Tells the callback that play started, cancels any old timer so only one task ticks, and
     * starts a fixed-rate one-second timer whose first tick is immediate. Does nothing while
     * timerStarted is set.
     */
    private void startTimer() {
        if (!this.timerStarted) {
            if (this.imageCallback != null) {
                this.imageCallback.onPlayStarted(this.device, this.channel);
            }
            if (this.timerTask != null) {
                this.timerTask.cancel();
                this.timerTask = null;
            }
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            this.timer = new Timer();
            this.timerTask = new PlayTimerTask();
            this.timer.scheduleAtFixedRate(this.timerTask, 0, 1000);
            this.timerStarted = true;
        }
    }

    /**
     * Stops the timer and marks the download loop to quit at its next check. playing is cleared
     * without a callback. Because timerTask becomes null, a later resume restarts from index 0.
     */
    public void stop() {
        this.cancelling = true;
        this.timerStarted = false;
        this.playing = false;
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Jumps to the record covering startTime, in seconds. cancelling is raised before the lock is
     * taken, so a loop that reaches its check first quits and turns idle. Under the lock both
     * positions move to the target, then cancelling is cleared. A new thread runs the timer and
     * the download loop only if no timer task exists or the loop is idle; otherwise the running
     * loop continues from the new index.
     */
    public void seek(final int startTime) {
        if (this.recordCount != 0) {
            this.seeking = true;
            this.cancelling = true;
            synchronized (this.lock) {
                this.recordIndex = findRecordIndex(startTime);
                this.currentSegment = this.recordIndex;
            }
            this.cancelling = false;
            if (this.timerTask == null || this.idle) {
                new Thread(new Runnable() {
                    public void run() {
                        RecordImageDownloader.this.startTimer();
                        RecordImageDownloader.this.downloadRecords(RecordImageDownloader.this.device, RecordImageDownloader.this.recordCount);
                    }
                }).start();
            }
            setPlaying(true);
        }
    }

    /**
     * Logs in, checks the user's replay right for the channel, and queries record files between
     * the two times. When records are found, it reports their ranges and downloads them on the
     * calling thread, which blocks until the loop ends. Failures report different code pairs
     * through onError. The login is released on every path after the rights check.
     */
    public void startPlayback(DeviceInfo device, int channel, NET_TIME startTime, NET_TIME stopTime) {
        // The password is decrypted in place on the given device. restartPlayback skips this, so
        // it expects a plain password.
        device.setPassword(Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getKeyManager().getAesKey(), device.getPassword()));
        this.device = device;
        this.channel = channel;
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
        if (loginHandle.handle == 0) {
            if (this.imageCallback != null) {
                this.imageCallback.onError(3, loginHandle.errorCode);
            }
            return;
        }
        ReplayParams replayInfo = new ReplayParams();
        replayInfo.userName = device.getUsername();
        // The right name uses the one-based channel in two digits, so channel 0 gives Replay_01.
        replayInfo.rightName = "Replay_" + String.format(Locale.US, "%02d", new Object[]{Integer.valueOf(channel + 1)});
        QueryResult qr = new QueryResult();
        boolean replayAvtive = ConfigHelper.getInstance().hasUserRight(loginHandle.handle, replayInfo, qr);
        if (qr.error == -7777) {
            LoginManager.instance().release(String.valueOf(device.getId()));
            this.imageCallback.onError(2, 0);
        } else if (replayAvtive) {
            INetSDK.SetDeviceMode(loginHandle.handle, 8, 0);
            INetSDK.SetDeviceMode(loginHandle.handle, 6, 1);
            // Allocates one record slot per second of the range. A one-hour range passes an array
            // of 3600 entries to the query.
            int searchCount = (int) (DateUtils.toSeconds(stopTime) - DateUtils.toSeconds(startTime));
            setPlaying(true);
            this.records = new NET_RECORDFILE_INFO[searchCount];
            for (int i = 0; i < searchCount; i++) {
                this.records[i] = new NET_RECORDFILE_INFO();
            }
            // the SDK writes the number of found records into this object
            Integer count = new Integer(-1);
            boolean found = INetSDK.QueryRecordFile(loginHandle.handle, channel, 9, startTime, stopTime, null, this.records, count, 20000, false);
            LoginManager.instance().release(String.valueOf(device.getId()));
            if (found) {
                if (count.intValue() > 0) {
                    this.recordCount = count.intValue();
                    notifySegments();
                    downloadRecords(device, count.intValue());
                    return;
                }
                this.recordCount = 0;
                if (this.imageCallback != null) {
                    this.imageCallback.onError(1, 0);
                }

            } else {
                this.recordCount = 0;
                if (this.imageCallback != null) {
                    this.imageCallback.onError(2, 0);
                }

            }
        } else {
            LoginManager.instance().release(String.valueOf(device.getId()));
            this.imageCallback.onError(7, 0);
        }
    }

    public void setSnapshotTag(String tag) {
        this.snapshotTag = tag;
    }

    public void setCallback(PlaybackImageCallback callback) {
        this.imageCallback = callback;
    }

    /**
     * Reports error code 5 when a resolution event names the device being played. cameraId is
     * parsed as a decimal integer and compared with the device id.
     */
    @Override
    public void onDomainResolved(String from, int progress, String cameraId) {
        if (this.device != null && Integer.valueOf(cameraId).intValue() == this.device.getId() && this.imageCallback != null) {
            this.imageCallback.onError(5, 0);
        }
    }

    /**
     * Same steps as startPlayback, but the password is used as given.
     */
    public void restartPlayback(DeviceInfo device, int channel, NET_TIME startTime, NET_TIME stopTime) {
        this.device = device;
        this.channel = channel;
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
        if (loginHandle.handle == 0) {
            if (this.imageCallback != null) {
                this.imageCallback.onError(3, loginHandle.errorCode);
            }
            return;
        }
        ReplayParams replayInfo = new ReplayParams();
        replayInfo.userName = device.getUsername();
        replayInfo.rightName = "Replay_" + String.format(Locale.US, "%02d", new Object[]{Integer.valueOf(channel + 1)});
        QueryResult qr = new QueryResult();
        boolean replayAvtive = ConfigHelper.getInstance().hasUserRight(loginHandle.handle, replayInfo, qr);
        if (qr.error == -7777) {
            LoginManager.instance().release(String.valueOf(device.getId()));
            this.imageCallback.onError(2, 0);
        } else if (replayAvtive) {
            INetSDK.SetDeviceMode(loginHandle.handle, 8, 0);
            INetSDK.SetDeviceMode(loginHandle.handle, 6, 1);
            int searchCount = (int) (DateUtils.toSeconds(stopTime) - DateUtils.toSeconds(startTime));
            setPlaying(true);
            this.records = new NET_RECORDFILE_INFO[searchCount];
            for (int i = 0; i < searchCount; i++) {
                this.records[i] = new NET_RECORDFILE_INFO();
            }
            // the SDK writes the number of found records into this object
            Integer count = new Integer(-1);
            boolean found = INetSDK.QueryRecordFile(loginHandle.handle, channel, 9, startTime, stopTime, null, this.records, count, 20000, false);
            LoginManager.instance().release(String.valueOf(device.getId()));
            if (found) {
                if (count.intValue() > 0) {
                    this.recordCount = count.intValue();
                    notifySegments();
                    downloadRecords(device, count.intValue());
                    return;
                }
                this.recordCount = 0;
                if (this.imageCallback != null) {
                    this.imageCallback.onError(1, 0);
                }

            } else {
                this.recordCount = 0;
                if (this.imageCallback != null) {
                    this.imageCallback.onError(2, 0);
                }

            }
        } else {
            LoginManager.instance().release(String.valueOf(device.getId()));
            this.imageCallback.onError(7, 0);
        }
    }

    /**
     * File names are appended to savePath directly, so it needs a trailing separator. The folder
     * is created if it is missing.
     */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
        if (!new File(savePath).exists()) {
            DirectoryUtils.createDirectories(null, savePath);
        }
    }

    /**
     * Copies the image of currentSegment from the download folder to the snapshot folder for
     * snapshotTag on external storage. Returns true only when the copy succeeds. The sound plays
     * whenever the source file exists, even if the copy fails. mkdir creates only the last folder
     * level.
     */
    public boolean saveSnapshot() {
        boolean res = false;
        String storePath = StorageUtils.getExternalStoragePath() + "/snapshot/door/" + this.snapshotTag;
        File storeDir = new File(storePath);
        if (storeDir.exists() || storeDir.mkdir()) {
            String downloadFileName = buildImageName(this.records[this.currentSegment]);
            File srcFile = new File(this.savePath + downloadFileName);
            if (srcFile.exists()) {
                File desFile = new File(storePath + downloadFileName);
                try {
                    FileUtils.copyFile(srcFile, desFile);
                    res = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    res = false;
                }
                SoundPlayer.getInstance().play(0, 0);
            }
        }
        return res;
    }

    /**
     * Toggles between play and pause. While paused, the timer keeps ticking but skips showing
     * images. When there is no task (after stop or the end of playback), a new thread restarts
     * downloading and display from the first record, reusing files already on disk.
     */
    public void resume() {
        if (this.recordCount != 0) {
            setPlaying(!this.playing);
            if (this.timerTask == null) {
                new Thread(new Runnable() {
                    public void run() {
                        synchronized (RecordImageDownloader.this.lock) {
                            RecordImageDownloader.this.recordIndex = 0;
                            RecordImageDownloader.this.currentSegment = 0;
                        }
                        RecordImageDownloader.this.cancelling = false;
                        RecordImageDownloader.this.downloadRecords(RecordImageDownloader.this.device, RecordImageDownloader.this.recordCount);
                    }
                }).start();
            }
        }
    }

    public void destroy() {
        DeviceLoginHelper.getInstance().removeListener(this);
    }

    /**
     * SDK download position callback. Only a position of -1 is acted on: it marks the download
     * done and wakes the thread waiting in downloadRecordFile.
     */
    @Override
    public void invoke(long fRealHandle, int dwDataType, int lposition) {
        if (lposition == -1) {
            synchronized (this.downloadWaiter) {
                this.downloadWaiter.markDone();
                this.downloadWaiter.notify();
            }
        }
    }
}
