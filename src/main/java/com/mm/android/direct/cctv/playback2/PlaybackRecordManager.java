/*
 * Finds the recorded segments of one device channel for a time range and plays them one at a time
 * in one window of a PlayWindow. searchRecords fetches results page by page into searchResults.
 * When the search ends, it copies them to records, sets the day and requests the URL of the
 * segment at currentIndex. loadPlayUrl turns a returned URL into an RTSPCamera and plays it, while
 * errors and the end of the list go to the PlaybackCallback2 listener. searchRecords must run
 * first, since it sets the serial, channel, window and device entity the other methods read.
 */
package com.mm.android.direct.cctv.playback2;

import android.content.Context;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.saas.utils.PlayWindowUtils;
import com.mm.Api.RTSPCamera;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.callback.PlaybackCallback2;
import com.mm.android.direct.cloud.playback.PagedListHandler;
import com.mm.android.direct.cloud.playback.StringResultHandler;
import com.mm.android.direct.cloud.storage.RecordMessageHandler;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordSearchParams;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaybackRecordManager {

    private Context context;
    private PlayWindow playWindow;

    private int windowIndex;
    private String deviceSn;
    private int channelNum;

    private DeviceEntity deviceEntity;

    private Date day;

    /**
     * Collects every page of the running search; records only receives a copy of it once the
     * search ends.
     */
    private ArrayList<RecordInfo> searchResults = new ArrayList<RecordInfo>();
    private ArrayList<RecordInfo> records = new ArrayList<RecordInfo>();

    /**
     * Incremented before each URL request, so the first request uses 1000001.
     */
    private int requestId = 1000000;

    /**
     * Kept so a new search or URL request can cancel the one still pending.
     */
    private RecordMessageHandler searchTask;
    private RecordMessageHandler urlTask;

    /**
     * Index into searchResults of the segment to play.
     */
    private int currentIndex = 0;

    private PlaybackCallback2 listener;

    public PlaybackRecordManager(Context context, PlayWindow playWindow, PlaybackCallback2 listener) {
        this.context = context;
        this.playWindow = playWindow;
        this.listener = listener;
    }

    /**
     * The device record is looked up again by serial number to pick the PSK; encryption is always
     * switched on here.
     */
    private RTSPCamera buildCamera(String url, String sn, int channel) {
        DeviceDao dao = DeviceDao.getInstance(context, AppSession.getUserService().getUsername(3));

        DeviceEntity deviceEntity = dao.getDeviceBySN(sn);

        // The cloud-free password, when set, replaces the serial number as the PSK source
        String devicePsk = CryptoUtils.toPsk(sn);
        if (null != deviceEntity.getCloudFreePwd() && !"".equals(deviceEntity.getCloudFreePwd())) {
            devicePsk = CryptoUtils.toPsk(deviceEntity.getCloudFreePwd());
        }
        LogHelper.d("blue","encryptMode: " +deviceEntity.getEncryptMode(), null);
        LogHelper.d("blue","CloudFreePwd set: " +(deviceEntity.getCloudFreePwd() != null), null);
        RTSPCamera camera = new RTSPCamera();
        camera.setRtspURL(url);
        camera.setEncrypt(true);
        camera.setPsk(devicePsk);
        camera.setSn(sn);
        camera.setChannelNum(channel);

        return camera;
    }

    private void cancelTask(RecordMessageHandler task) {
        if (task != null) {
            task.cancel();
        }
    }

    private void loadCurrentSegment() {
        loadPlayUrl();
    }

    // time is given in seconds, record bounds are in milliseconds
    public int findSegmentIndex(long time) {
        time = time * 1000;
        // A time before the first record selects index 0, and a time after the last record's end
        // returns -1 and plays nothing. Otherwise a time inside a record selects that record, and
        // a time in a gap selects the record after the gap. Example: records at 10000–20000 and
        // 30000–40000 ms with time 25 give 25000 ms, which falls in the gap, so index 1 plays. At
        // least one result must be present.
        if (time < searchResults.get(0).getStartTime()) {
            currentIndex = 0;
            playNextSegment();
            return 1;
        }
        if (time > searchResults.get(searchResults.size() - 1).getEndTime()) {
            return -1;
        }
        for (int i = 0; i < searchResults.size(); i++) {
            if ((time >= searchResults.get(i).getStartTime()) && (time <= searchResults.get(i).getEndTime())) {
                currentIndex = i;
                playNextSegment();
                return 1;
            } else {
                if (i < searchResults.size() - 1) {
                    RecordInfo nextRecord = searchResults.get(i + 1);
                    if (time > searchResults.get(i).getEndTime() && time < nextRecord.getStartTime()) {
                        currentIndex = i + 1;
                        playNextSegment();
                        return 1;
                    }
                }
            }
        }
        // Reached when no record or gap matched; the current index is kept and played.
        playNextSegment();
        return 1;
    }

    /**
     * Does not advance currentIndex itself: it plays the segment at the current index, or reports
     * the end of playback once the index is past the last result.
     */
    public void playNextSegment() {
        LogHelper.d("blue", "paas onGetDevRecordUrlNext", null);
        if (this.currentIndex < this.searchResults.size()) {
            loadPlayUrl();
        } else {
            listener.onPlayFinished(windowIndex);
        }
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * Clears earlier results, resets the index to 0 and replaces any pending search, so an older
     * search cannot append to the new list.
     */
    public void searchRecords(long start, final long end, final String sn, final int channel, int windowIndex) {
        this.windowIndex = windowIndex;
        this.deviceSn = sn;
        this.channelNum = channel;
        this.deviceEntity = DeviceDao.getInstance(context, AppSession.getUserService().getUsername(3)).getDeviceBySN(sn);
        searchResults.clear();
        this.currentIndex = 0;

        cancelTask(searchTask);
        // onLoadFailed is the only callback that starts playback or reports the outcome of the
        // search.
        searchTask = new PagedListHandler<RecordInfo>() {
            @Override
            public int getPageSize() {
                return AppSession.getRecordService().getPageSize();
            }

            // Requests the next page, starting one second after the last record received
            @Override
            public void onPageLoaded(List<RecordInfo> list) {
                RecordSearchParams params = new RecordSearchParams();
                params.setDeviceSn(sn);
                params.setChannel(channel);
                // The next page starts 1000 ms after the end of the last record received, so it
                // begins after that record.
                params.setStartTime(list.get(list.size() - 1).getEndTime() + 1000l);
                params.setEndTime(end);
                params.setRecordType(RecordInfo.RecordQueryType.All.getCode());
                AppSession.getRecordService().searchRecords(params, searchTask);
            }

            @Override
            public void appendItems(List<RecordInfo> newItems) {
                LogHelper.d("blue", "update list size = " + newItems.size(), null);
                searchResults.addAll(newItems);
            }

            @Override
            public void onLoadFailed(int errorCode) {
                LogHelper.d("blue", "searchEnd errorCode = " + errorCode, null);
                // These codes report an error with -1 and -1 even if pages arrived. Any other code
                // plays from the results if there are some, or reports -2 when none were found.
                if (errorCode == 11 || errorCode == 12 || errorCode == 13
                        || errorCode == 7
                        ) {
                    listener.onPlayError(windowIndex, -1, -1);
                } else {
                    if (searchResults.size() > 0) {
                        records.clear();
                        // The finished results are copied into records, which getRecords and
                        // updateDay read.
                        records.addAll(searchResults);
                        loadCurrentSegment();
                        updateDay();
                    } else {
                        listener.onPlayError(windowIndex, -1, -2);
                    }
                }
            }
        };

        RecordSearchParams params = new RecordSearchParams();
        params.setDeviceSn(sn);
        params.setChannel(channel);
        params.setStartTime(start);
        params.setEndTime(end);
        params.setRecordType(RecordInfo.RecordQueryType.All.getCode());
        AppSession.getRecordService().searchRecords(params, searchTask);

    }

    /**
     * Passing true as the first argument also puts the window into its loading state before the
     * request.
     */
    public void loadPlayUrl(boolean... mode) {
        if (null != mode && mode.length > 0 && mode[0]) {
            playWindow.getWindow(windowIndex).showPlayRander();
            playWindow.getWindow(windowIndex).showWaitProgress();
            playWindow.getWindow(windowIndex).hideOpenBtn();
            playWindow.getWindow(windowIndex).hideReplayBtn();
            playWindow.getWindow(windowIndex).hideRefreshBtn();
            playWindow.getWindow(windowIndex).hideLockBtn();
        }
        // Cancelling the pending request means only the latest segment's URL starts playback.
        cancelTask(urlTask);
        urlTask = new StringResultHandler() {
            @Override
            public void onStringLoaded(String url) {
                LogHelper.d("blue", "url = " + url, null);
                // Notified instead of playing when the url is null or one of these values.
                if (null == url || url.equals("-2") || url.equals("-1") || url.equals("12002") || url.equals("10003") || url.equals("400")) {
                    if (null != listener) {
                        listener.onPlayError(windowIndex, -1 , -1);
                    }
                    return;
                }
                RTSPCamera camera = buildCamera(url, deviceSn, channelNum);
                // Encryption and PSK from the camera already in this window take precedence over
                // the values from buildCamera when it belongs to the same device.
                if (playWindow.getCamera(windowIndex) != null && playWindow.getCamera(windowIndex) instanceof RTSPCamera) {
                    RTSPCamera oldCamera = (RTSPCamera) playWindow.getCamera(windowIndex);
                    if (deviceSn != null && deviceSn.equals(oldCamera.getSn())) {
                        camera.setEncrypt(oldCamera.isEncrypt());
                        camera.setPsk(oldCamera.getPsk());
                    }
                }
                // The new camera replaces the window's current one, and playback starts
                // asynchronously.
                playWindow.addCamera(windowIndex, camera);
                playWindow.playAsync(windowIndex);
            }
        };

        // currentIndex must lie within searchResults, and deviceEntity must have been set by
        // searchRecords.
        RecordInfo record = searchResults.get(currentIndex);
        requestId++;
        // The stored device password is AES-decrypted with the session key before it is sent with
        // the request.
        String originalPassword = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getSecurityService().getAesKey(), deviceEntity.getPassWord());

        long lastFrameTime = System.currentTimeMillis();
        PlayWindowUtils.getDevRecordExUrl(record.getDeviceId(), String.valueOf(record.getRecordId()), deviceEntity.getUserName(), originalPassword, true, requestId, false, lastFrameTime, urlTask);

    }

    public ArrayList<RecordInfo> getRecords() {
        return records;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Date getDay() {
        return day;
    }

    /**
     * Sets day to local midnight of the first record's start. For example, a record starting at
     * 14:30 gives 00:00:00 of that date. records must not be empty.
     */
    public void updateDay() {
        long firstTime = records.get(0).getStartTime();
        Date firstDate = new Date(firstTime);
        day = new Date(firstDate.getYear(), firstDate.getMonth(), firstDate.getDate(), 0, 0, 0);
    }
}
