/*
 * Three threads share this state: the caller or a spawned thread runs downloadRecords, the native
 * download callback invoke signals downloadLock, and a Timer thread started by startTimer reads
 * downloadedFiles. downloadIndex and playIndex change under indexLock. The download loop moves
 * downloadIndex forward, while the timer task moves playIndex only once downloadedFiles holds that
 * index, so display never runs ahead of downloads. seekTo and togglePlay restart the loop on a new
 * thread, and stop or reaching the last record cancels the timer. Status goes to the
 * PlaybackCallback from setView; set it before startReplay.
 */
package com.mm.android.direct.cctv.playbackimage;

import android.util.Pair;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.session.AppSession;
import com.mm.android.direct.cctv.playback.DownloadLock;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.FileUtils;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.common.util.DateUtils;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.login.session.DdnsResultListener;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.entity.QueryResult;
import com.mm.entity.ReplayParams;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a time range as a slideshow. It queries the record files, downloads one picture per record
 * in order on the calling thread, and a timer shows one downloaded picture per second. It
 * registers for DDNS results on construction, and release removes it.
 */
public class PlaybackController implements CB_fDownLoadPosCallBack, DdnsResultListener {

    /**
     * Sized by the replay methods to one slot per second of the requested range; the query reports
     * how many it filled, kept in recordCount.
     */
    private NET_RECORDFILE_INFO[] recordFiles;

    private Timer timer;

    private TimerTask timerTask;
    /**
     * Handshake with invoke: invoke marks it done and notifies, and downloadRecord waits on it and
     * resets it after a success.
     */
    private DownloadLock downloadLock = new DownloadLock(false);

    /**
     * Read by the timer task; while false the task leaves playIndex where it is.
     */
    private boolean playing = false;

    private String saveDirectory;

    /**
     * Ends the download loop at its next check. seekTo raises it briefly while moving the indexes,
     * and showSnapshot sets it after the last record.
     */
    private boolean stopped = false;

    /**
     * Handle of the current native download, passed to StopDownload once the wait ends.
     */
    private long downloadHandle;

    /**
     * Subfolder under snapshot on external storage where saveSnapshot copies pictures; set through
     * setCacheFolder.
     */
    private String cacheFolder = "";

    // Guards downloadIndex and playIndex
    private byte[] indexLock = new byte[0];

    /**
     * Number of records the query returned; zero makes seekTo and togglePlay return at once.
     */
    private int recordCount;

    /**
     * Next record the download loop fetches.
     */
    private int downloadIndex = 0;

    private int channel;

    private DeviceInfo device;

    /**
     * Next record the timer task shows.
     */
    private int playIndex;

    private PlaybackCallback callback;

    // Index of the picture last passed to showSnapshot
    private int shownIndex;
    // Downloaded picture path per record index, "null" when the download failed
    private HashMap<Integer, String> downloadedFiles = new HashMap<>();

    /**
     * Set by seekTo. The next loop pass leaves downloadIndex unchanged once, and downloadRecord
     * does not store a success that finishes while it is set.
     */
    private boolean seeking;

    /**
     * True when no download loop runs. downloadRecords returns at once while another loop is
     * active, and seekTo starts a new loop when this is true or no timer exists.
     */
    private boolean downloadIdle = true;

    /**
     * Lets startTimer run once per play-through; stop and the end of playback clear it.
     */
    private boolean timerStarted;

    public PlaybackController() {
        DeviceLoginHelper.getInstance().addListener(this);
    }

    @SuppressWarnings("boxing")
    private String getFileName(NET_RECORDFILE_INFO book) {
        // Zero-padded year, month, day, hour, minute and second of the record start plus .jpg.
        // downloadRecords builds the same name inline, and saveSnapshot depends on the two
        // matching.
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg", new Object[]{Long.valueOf(book.starttime.dwYear), Long.valueOf(book.starttime.dwMonth), Long.valueOf(book.starttime.dwDay), Long
                .valueOf(book.starttime.dwHour), Long.valueOf(book.starttime.dwMinute), Long.valueOf(book.starttime.dwSecond)});
    }

    @SuppressWarnings("boxing")
    private void downloadRecords(DeviceInfo pDevice, int pCount) {
        // Only one loop runs at a time; a second caller returns at once instead of blocking.
        if (!this.downloadIdle) {
            return;
        }
        this.downloadIdle = false;
        // With five or fewer records the timer starts at once; otherwise it starts when
        // downloadIndex reaches 5, so a few pictures are ready before the first is shown.
        if (pCount <= 5) {
            startTimer();
        }
        while (true) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The lock is held for the whole download, which can take up to 10 s, so the timer
            // task and seekTo wait on the indexes until the download ends.
            synchronized (this.indexLock) {
                if (this.downloadIndex == 5) {
                    startTimer();
                }
                // Checked under the lock, so a stop ends the loop before another record is
                // fetched.
                if (this.stopped) {
                    this.downloadIdle = true;
                    return;
                }
                String snapshotPath = this.saveDirectory + String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg", new Object[]{Long.valueOf(this.recordFiles[this.downloadIndex].starttime.dwYear), Long.valueOf(this.recordFiles[this.downloadIndex].starttime.dwMonth),
                        Long.valueOf(this.recordFiles[this.downloadIndex].starttime.dwDay), Long.valueOf(this.recordFiles[this.downloadIndex].starttime.dwHour), Long.valueOf(this.recordFiles[this.downloadIndex].starttime.dwMinute), Long.valueOf(this.recordFiles[this.downloadIndex].starttime.dwSecond)});

                // A record whose login or download start fails is still marked "null", so the
                // timer finds an entry and moves past it instead of waiting on that index.
                if (!downloadRecord(pDevice, snapshotPath, this.recordFiles[this.downloadIndex], this.downloadIndex)) {
                    this.downloadedFiles.put(Integer.valueOf(this.downloadIndex), "null");
                }
                // Releases the login that downloadRecord took for this record.
                LoginManager.instance().release(String.valueOf(pDevice.getId()));
                // While seeking is set, the index is left as it is once and the flag cleared, so
                // the record seekTo pointed at is fetched next rather than the one after it.
                if (this.seeking) {
                    this.seeking = false;
                } else {
                    this.downloadIndex += 1;
                }
                // E.g. with recordCount 3 the loop returns after index 2; the timer keeps showing
                // what is already in downloadedFiles.
                if (this.downloadIndex >= this.recordCount) {
                    this.downloadIdle = true;
                    return;
                }
            }
            try {
                Thread.yield();
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires onPlayStateChanged on every call, even when the value did not change.
     */
    private void setPlaying(final boolean pIsPlaying) {
        this.playing = pIsPlaying;
        if (this.callback != null) {
            this.callback.onPlayStateChanged(this.playing);
        }
    }

    /**
     * Logs in for each record, then either reuses a picture already on disk or starts a native
     * download and waits for invoke. Returns false only when login or starting the download fails;
     * a timed-out download still returns true, with its index marked "null".
     */
    private boolean downloadRecord(DeviceInfo pDevice, String pFileName, NET_RECORDFILE_INFO pRecordFileInfo, int pIndex) {
        LoginHandle handler = DeviceLoginHelper.getInstance().loginDevice(pDevice);
        if (handler == null) {
            return false;
        }
        long localHandle = handler.handle;
        if (0L == localHandle) {
            return false;
        }
        // A file already on disk under this name counts as downloaded without asking the device,
        // so a replay or seek over the same range reuses earlier pictures.
        if (!new File(pFileName).exists()) {
            this.downloadHandle = INetSDK.DownloadByRecordFile(localHandle, pRecordFileInfo, pFileName, this);
            if (0L == this.downloadHandle) {
                this.downloadedFiles.put(Integer.valueOf(pIndex), "null");
                return false;
            }
            try {
                synchronized (this.downloadLock) {
                    // Waits at most 10 s for invoke, unless it came already. If success has not
                    // been set by then, the partial file is deleted and the index is marked "null".
                    if (!this.downloadLock.done) {
                        this.downloadLock.wait(10000L);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (this.downloadLock) {
                if (this.downloadLock.done) {
                    // A download that finishes while a seek is under way is not stored, so that
                    // index waits for a later pass.
                    if (!this.seeking) {
                        this.downloadedFiles.put(Integer.valueOf(pIndex), pFileName);
                    }
                    this.downloadLock.reset();
                } else {
                    File localFile = new File(pFileName);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    this.downloadedFiles.put(Integer.valueOf(pIndex), "null");
                }
                // The native download is stopped in both outcomes, while the lock is still held.
                INetSDK.StopDownload(this.downloadHandle);
            }
        } else {
            this.downloadedFiles.put(Integer.valueOf(pIndex), pFileName);
        }
        return true;
    }

    /**
     * Linear scan over start times in seconds. It returns the exact match, or the record before
     * the first later start, or 0. E.g. starts 100, 160, 220: pTime 200 gives 1, pTime 50 gives 0,
     * and pTime 300 finds no later start and also gives 0.
     */
    private int findIndexByTime(int pTime) {
        for (int i = 0; i < this.recordCount; i++) {
            long recordTime = DateUtils.toSeconds(this.recordFiles[i].starttime);
            if (recordTime == pTime) {
                return i;
            } else if (recordTime > pTime) {
                if (i > 0) {
                    return i - 1;
                } else {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Called by the timer task with indexLock held, so the lock taken here is reentrant. It
     * records shownIndex for saveSnapshot and reports the picture and its start time. On the last
     * record it resets both indexes, clears downloadedFiles, cancels the timer and reports
     * onPlaybackFinished. With callback null nothing is reported and the end is not detected.
     */
    private void showSnapshot(String pFileName) {
        this.shownIndex = this.playIndex;
        if (this.callback != null) {
            this.callback.onSnapshotTaken(pFileName);
            this.callback.onTimeChanged(this.playIndex, this.recordFiles[this.playIndex].starttime);
            synchronized (this.indexLock) {
                // E.g. with recordCount 4, showing index 3 ends playback.
                if (this.playIndex + 1 >= this.recordCount) {
                    setPlaying(false);
                    this.downloadIndex = 0;
                    this.playIndex = 0;
                    this.downloadedFiles.clear();
                    if (this.timerTask != null) {
                        this.timerTask.cancel();
                        this.timerTask = null;
                    }
                    if (this.timer != null) {
                        this.timer.cancel();
                        this.timer = null;
                    }
                    // This also ends the download loop and keeps the timer task from moving
                    // playIndex past 0.
                    this.stopped = true;
                    this.seeking = false;
                    this.timerStarted = false;
                    this.callback.onPlaybackFinished();
                }
            }
        }
    }

    /**
     * Builds one start/end pair for each of the first recordCount - 1 records, e.g. recordCount 3
     * gives 2 pairs, and passes the list to onSegmentsLoaded even when it is empty.
     */
    private void notifySegments() {
        ArrayList<Pair<NET_TIME, NET_TIME>> segments = new ArrayList<Pair<NET_TIME, NET_TIME>>();
        for (int i = 0; i < this.recordCount - 1; i++) {
            Pair<NET_TIME, NET_TIME> segment = new Pair<NET_TIME, NET_TIME>(this.recordFiles[i].starttime, this.recordFiles[i].endtime);
            segments.add(segment);
        }
        if (this.callback != null) {
            this.callback.onSegmentsLoaded(segments);
        }
    }

    /**
     * Reports onDeviceReady before the first picture, then replaces any old timer so only one task
     * ticks. scheduleAtFixedRate with delay 0 and period 1000 ms runs the first tick at once.
     */
    private void startTimer() {
        if (this.timerStarted) {
            return;
        }
        if (this.callback != null) {
            this.callback.onDeviceReady(this.device, this.channel);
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
        // Shows the next downloaded picture once per second while playing
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (PlaybackController.this.indexLock) {
                    // Idle while paused or once playIndex passes the array; it also waits, without
                    // moving, until the current index has an entry in downloadedFiles.
                    if (PlaybackController.this.playing && PlaybackController.this.playIndex < PlaybackController.this.recordFiles.length) {
                        if (!PlaybackController.this.downloadedFiles.containsKey(PlaybackController.this.playIndex)) {
                            return;
                        }
                        PlaybackController.this.showSnapshot(PlaybackController.this.downloadedFiles.get(PlaybackController.this.playIndex));
                        if (!PlaybackController.this.stopped) {
                            PlaybackController.this.playIndex += 1;
                        }
                    } else {
                        return;
                    }
                }
            }
        };
        this.timer.scheduleAtFixedRate(this.timerTask, 0, 1000);
        this.timerStarted = true;
    }

    /**
     * Native download position callback; only a call whose third argument is -1 marks the lock
     * done and wakes downloadRecord. Setting done before notify lets a signal that comes before
     * the wait starts still be seen.
     */
    @Override
    public void invoke(long pLong, int pPostion, int pArg) {
        if (pArg == -1) {
            synchronized (this.downloadLock) {
                this.downloadLock.markDone();
                this.downloadLock.notify();
            }
        }
    }

    @Override
    public void onDomainResolved(String pHost, int pPort, String pUserId) {
        if (this.device != null && Integer.valueOf(pUserId).intValue() == this.device.getId() &&
                (this.callback != null)) {
            this.callback.onStatusChanged(5, 0);
        }
    }

    @Override
    public void onError(String pHost) {
    }

    /**
     * Unregisters from DeviceLoginHelper; call once per controller so it gets no DDNS results
     * after its screen is gone.
     */
    public void release() {
        DeviceLoginHelper.getInstance().removeListener(this);
    }

    /**
     * Cancels the timer and ends the download loop at its next check. The indexes and
     * downloadedFiles are kept, and no play-state callback fires because playing is set directly.
     */
    public void stop() {
        this.stopped = true;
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
     * Copies the picture last shown into snapshot/cacheFolder on external storage.
     * Returns false if the folder cannot be made, the source is absent, or the copy throws. The
     * sound plays whenever the source exists.
     */
    @SuppressWarnings("boxing")
    public boolean saveSnapshot() {
        // folderPath and the file name are joined without a separator, and mkdir makes only the
        // last folder level, so the snapshot folder must already exist.
        String folderPath = StorageUtils.getExternalStoragePath() + "/snapshot/" + this.cacheFolder;
        File folder = new File(folderPath);
        if (!folder.exists()) {
            if (!folder.mkdir()) {
                return false;
            }
        }

        boolean result = false;
        // The source name is rebuilt from shownIndex in the same form downloadRecords used, so
        // only a picture already shown can be saved.
        String subFolderName = getFileName(this.recordFiles[this.shownIndex]);
        String sourceFileName = this.saveDirectory + subFolderName;
        File sourceFile = new File(sourceFileName);
        if (!sourceFile.exists()) {
            return false;
        }

        String targetFileName = folderPath + subFolderName;
        File targetFile = new File(targetFileName);
        try {
            FileUtils.copyFile(sourceFile, targetFile);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SoundPlayer.getInstance().play(0, 0);
        return result;
    }

    /**
     * pIndex is read as a time in seconds and mapped to a record by findIndexByTime, and both
     * indexes jump there. A new thread starts the timer and a download loop when no timer exists
     * or no loop runs; a loop already running picks up the new index through seeking.
     */
    public void seekTo(int pIndex) {
        if (this.recordCount == 0) {
            return;
        }

        this.seeking = true;
        // Raising stopped around the index change lets a running loop quit; it is lowered again
        // before the new thread starts.
        this.stopped = true;
        synchronized (this.indexLock) {
            int timestamp = findIndexByTime(pIndex);
            this.playIndex = timestamp;
            this.downloadIndex = timestamp;
        }
        this.stopped = false;
        if ((this.timerTask == null) || (this.downloadIdle)) {
            new Thread(new Runnable() {
                public void run() {
                    PlaybackController.this.startTimer();
                    PlaybackController.this.downloadRecords(PlaybackController.this.device, PlaybackController.this.recordCount);
                }
            }).start();
        }
        // Playback resumes after a seek even if it was paused.
        setPlaying(true);
    }

    public void setCacheFolder(String pName) {
        this.cacheFolder = pName;
    }

    /**
     * Creates the folder when absent. File names are appended to saveDirectory with no separator,
     * so it must end with one.
     */
    public void setSaveDirectory(String pFolder) {
        this.saveDirectory = pFolder;
        if (!new File(this.saveDirectory).exists()) {
            CommonUtils3.createDirectories((File) null, this.saveDirectory);
        }
    }

    public void setView(PlaybackCallback pView) {
        this.callback = pView;
    }


    /**
     * Blocking: the query and the whole download loop run on the calling thread. pDevice's stored
     * password is replaced by its decrypted form before login.
     */
    public void startReplay(DeviceInfo pDevice, int pChannel, NET_TIME pStartTime, NET_TIME pEndTime) {
        pDevice.setPassword(Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getInstance().getEncryptKey(), pDevice.getPassword()));
        this.device = pDevice;
        this.channel = pChannel;
        // Each outcome below reports a numeric status through onStatusChanged, or begins
        // downloading.
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(pDevice);
        long handler = loginHandle.handle;
        if (0 == handler) {
            if (this.callback != null) {
                this.callback.onStatusChanged(3, loginHandle.errorCode);
            }
            return;
        }

        ReplayParams replayParams = new ReplayParams();
        replayParams.userName = pDevice.getUsername();
        // Right name is Replay_ plus the 1-based channel in two digits, e.g. channel 0 gives
        // Replay_01.
        replayParams.rightName = ("Replay_" + String.format(Locale.US, "%02d", new Object[]{Integer.valueOf(pChannel + 1)}));

        QueryResult queryResult = new QueryResult();
        ConfigHelper configHelper = ConfigHelper.getInstance();
        boolean hasPermission = configHelper.hasUserRight(handler, replayParams, queryResult);
        // Query error -7777 reports status 2, the same code as a failed record query, and returns
        // before the permission check.
        if (queryResult.error == -7777) {
            LoginManager.instance().release(String.valueOf(pDevice.getId()));
            this.callback.onStatusChanged(2, 0);
            return;
        }

        if (!hasPermission) {
            LoginManager.instance().release(String.valueOf(pDevice.getId()));
            this.callback.onStatusChanged(7, 0);
            return;
        }
        INetSDK.SetDeviceMode(handler, 8, 0);
        INetSDK.SetDeviceMode(handler, 6, 1);

        // One slot per second of the range, e.g. a one-hour range gives 3600 slots for the query
        // to fill.
        int recordFileCount = (int) (DateUtils.toSeconds(pEndTime) - DateUtils.toSeconds(pStartTime));
        // Playing is set before the query, so the view shows playing while records load.
        setPlaying(true);
        this.recordFiles = new NET_RECORDFILE_INFO[recordFileCount];
        for (int i = 0; i < recordFileCount; i++) {
            this.recordFiles[i] = new NET_RECORDFILE_INFO();
        }

        Integer result = new Integer(-1);
        boolean success = INetSDK.QueryRecordFile(handler, pChannel, 9, pStartTime, pEndTime, null, this.recordFiles, result, 20000, false);
        // The login is released before downloading; downloadRecord logs in again for each record.
        LoginManager.instance().release(String.valueOf(pDevice.getId()));

        if (success) {
            if (result.intValue() > 0) {
                this.recordCount = result.intValue();
                notifySegments();
                // Runs the whole download loop on this thread and returns when every record is
                // fetched or stop ends the loop.
                downloadRecords(pDevice, result.intValue());
            } else {
                this.recordCount = 0;
                if (this.callback != null) {
                    this.callback.onStatusChanged(1, 0);
                    }
                }
        } else {
            this.recordCount = 0;
            if (this.callback != null) {
                this.callback.onStatusChanged(2, 0);
            }
        }
    }

    /**
     * Same steps as startReplay, but the password is not decrypted and callback is null-checked on
     * every status report; it also blocks the caller through the download loop.
     */
    public void startReplayAsync(DeviceInfo pDevice, int pChannel, NET_TIME pStartTime, NET_TIME pEndTime) {
        this.device = pDevice;
        this.channel = pChannel;
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(pDevice);
        long handler = loginHandle.handle;
        if (0 == handler) {
            if (this.callback != null) {
                this.callback.onStatusChanged(3, loginHandle.errorCode);
            }
            return;
        }

        ReplayParams replayParams = new ReplayParams();
        replayParams.userName = pDevice.getUsername();
        replayParams.rightName = ("Replay_" + String.format(Locale.US, "%02d", new Object[]{Integer.valueOf(pChannel + 1)}));

        QueryResult queryResult = new QueryResult();
        ConfigHelper configHelper = ConfigHelper.getInstance();
        boolean hasPermission = configHelper.hasUserRight(handler, replayParams, queryResult);
        if (queryResult.error == -7777) {
            LoginManager.instance().release(String.valueOf(pDevice.getId()));
            if (this.callback != null) {
                this.callback.onStatusChanged(2, 0);
            }
            return;
        }

        if (!hasPermission) {
            LoginManager.instance().release(String.valueOf(pDevice.getId()));
            if (this.callback != null) {
                this.callback.onStatusChanged(7, 0);
            }
            return;
        }
        INetSDK.SetDeviceMode(handler, 8, 0);
        INetSDK.SetDeviceMode(handler, 6, 1);

        int recordFileCount = (int) (DateUtils.toSeconds(pEndTime) - DateUtils.toSeconds(pStartTime));
        setPlaying(true);
        this.recordFiles = new NET_RECORDFILE_INFO[recordFileCount];
        for (int i = 0; i < recordFileCount; i++) {
            this.recordFiles[i] = new NET_RECORDFILE_INFO();
        }

        Integer result = new Integer(-1);
        boolean success = INetSDK.QueryRecordFile(handler, pChannel, 9, pStartTime, pEndTime, null, this.recordFiles, result, 20000, false);
        LoginManager.instance().release(String.valueOf(pDevice.getId()));

        if (success) {
            if (result.intValue() > 0) {
                this.recordCount = result.intValue();
                notifySegments();
                downloadRecords(pDevice, result.intValue());
            } else {
                this.recordCount = 0;
                if (this.callback != null) {
                    this.callback.onStatusChanged(1, 0);
                    }
                }
        } else {
            this.recordCount = 0;
            if (this.callback != null) {
                this.callback.onStatusChanged(2, 0);
            }
        }
    }

    /**
     * Flips playing and reports it. Pausing leaves the timer running idle. When no timer task
     * exists, as after stop or the end of playback, a new thread restarts downloads from record 0,
     * and downloadRecords starts the timer again.
     */
    public void togglePlay() {
        if (this.recordCount == 0) {
            return;
        }

        setPlaying(!this.playing);
        if (this.timerTask == null) {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (PlaybackController.this.indexLock) {
                        PlaybackController.this.downloadIndex = 0;
                        PlaybackController.this.playIndex = 0;
                    }
                    PlaybackController.this.stopped = false;
                    PlaybackController.this.downloadRecords(PlaybackController.this.device, PlaybackController.this.recordCount);
                }
            }).start();
        }
    }

}
