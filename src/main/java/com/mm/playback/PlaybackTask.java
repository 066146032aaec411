/*
 * Prepares playback for one channel on a background login task. It checks the user's replay right
 * for the channel, collects the recorded files in the requested time range, and, when the device
 * answers the key calls, fetches and attaches a video key. doTask fills the files list and the key
 * fields and returns 0 or an error code; onPostExecute passes all of it to PlaybackCallback.
 * StreamTypeHolder is shared with RecordFileFinder so a stream fallback made during the query
 * reaches the callback.
 */
package com.mm.playback;

import com.company.NetSDK.CB_fAttachVK;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ATTACH_VK;
import com.company.NetSDK.NET_IN_GET_MEDIA_ENCRYPT_CAPS;
import com.company.NetSDK.NET_IN_GET_VKINFO;
import com.company.NetSDK.NET_OUT_ATTACH_VK;
import com.company.NetSDK.NET_OUT_GET_MEDIA_ENCRYPT_CAPS;
import com.company.NetSDK.NET_OUT_GET_VKINFO;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.common.util.ByteUtils;
import com.mm.common.util.StreamUtils;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;
import com.mm.entity.QueryResult;
import com.mm.entity.ReplayParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaybackTask extends AsyncLoginTask {

    public PartStatus channelInfo;
    private int channelId;

    private int playbackStreamType;
    private int queryMode;
    private NET_TIME startTime;
    private NET_TIME endTime;
    private List<NET_RECORDFILE_INFO> files;
    private PlaybackCallback callback;
    private boolean cacheFlag;
    private String vkKey;
    private long attachVkHandle;
    private StreamTypeHolder streamTypeHolder;

    private CB_fAttachVK attachVkCallback;

    public PlaybackTask(int channelId, DeviceInfo loginDevice, PartStatus partStatus, NET_TIME startTime, NET_TIME endTime, int queryMode, PlaybackCallback callback, boolean cache_flag,
            CB_fAttachVK attachVkCallback) {
        this.channelId = channelId;
        mLoginDevice = loginDevice;
        channelInfo = partStatus;
        this.startTime = startTime;
        this.endTime = endTime;
        this.queryMode = queryMode;
        this.callback = callback;
        files = new ArrayList<NET_RECORDFILE_INFO>();
        cacheFlag = cache_flag;
        vkKey = "";
        // vkKey and attachVkHandle keep these starting values unless GetMediaEncryptCaps and GetVK
        // both succeed, and they are passed to the callback either way.
        attachVkHandle = -1L;
        this.attachVkCallback = attachVkCallback;

        streamTypeHolder = new StreamTypeHolder(mLoginDevice.getType());
    }

    protected void notifyCallback(Integer result) {

        if (callback != null) {
            // Read from the holder, not the field, because queryRecordsByStream can switch the
            // stream inside RecordFileFinder without touching this field.
            playbackStreamType = streamTypeHolder.getStreamType();
            callback.onPlaybackReady(result, channelId, mLoginDevice, channelInfo, files, playbackStreamType, queryMode, cacheFlag,vkKey,attachVkHandle);
        }
    }

    @Override
    protected Integer doTask(LoginHandle param, String... params) {
        ReplayParams rpmParam = new ReplayParams();
        rpmParam.userName = mLoginDevice.getUsername();
        // Channel zones are zero-based but right names are one-based and two digits wide: zone 0
        // asks for Replay_01, zone 11 for Replay_12.
        rpmParam.rightName = "Replay_" + String.format(Locale.US, "%02d", channelInfo.getZone() + 1);

        QueryResult qr = new QueryResult();
        boolean bAuth = ConfigHelper.getInstance().hasUserRight(param.handle, rpmParam, qr);
        // Unlike BackupCheckTask, a failed rights query returns the SDK's last error instead of
        // -7777.
        if (qr.error == -7777) {
            return INetSDK.GetLastError();
        }

        if (!bAuth) return -2147483269;

        // The device type is the first stream type tried, and the holder restarts from it on each
        // run.
        playbackStreamType = mLoginDevice.getType();
        streamTypeHolder.setStreamType(playbackStreamType);
        // Mode 3 searches by stream through FindFileEx, where RecordFileFinder handles the
        // fallback itself. Any other mode goes to QueryRecordFile with queryMode as the record
        // type filter, where -1 keeps every type.
        if (queryMode == 3) {
            if (!RecordFileFinder.getInstance().queryRecordsByStream(files, param.handle, channelInfo.getZone(), startTime, endTime, playbackStreamType, streamTypeHolder)) {
                return INetSDK.GetLastError();
            }
            if (files.size() == 0) return Integer.valueOf(-2147483624);
        } else {
            INetSDK.SetDeviceMode(param.handle, 8, 0);
            // Mode 6 is given the stream type here and again before the retry, so the second
            // QueryRecordFile runs against the other stream.
            INetSDK.SetDeviceMode(param.handle, 6, mLoginDevice.getType());
            // nothing found on this stream, retry with the other stream type
            if (!RecordFileFinder.getInstance().queryRecordsInRange(files, param.handle, channelInfo.getZone(), startTime, endTime, queryMode) || files.size() == 0) {
                // A failed first query has already cleared files, and an empty one left it empty,
                // so the retry starts from an empty list.
                int nVideoStrem = StreamUtils.getOtherStreamType(mLoginDevice.getType());
                streamTypeHolder.setStreamType(nVideoStrem);
                INetSDK.SetDeviceMode(param.handle, 6, nVideoStrem);

                if (!RecordFileFinder.getInstance().queryRecordsInRange(files, param.handle, channelInfo.getZone(), startTime, endTime, queryMode)) {
                    return INetSDK.GetLastError();
                }
                if (files.size() == 0) return Integer.valueOf(-2147483624);
                // The holder was already set above, and it is the holder's value that the callback
                // receives.
                playbackStreamType = nVideoStrem;
            }
        }
        LogHelper.d("blue", "last mPlaybackStreamType = " + playbackStreamType, null);
        //查询码流是否加密
        NET_IN_GET_MEDIA_ENCRYPT_CAPS getMediaEncryptCapsInBuf = new NET_IN_GET_MEDIA_ENCRYPT_CAPS();
        getMediaEncryptCapsInBuf.nChannelOffset = channelInfo.getZone();
        getMediaEncryptCapsInBuf.nChannelCount = 1;

        NET_OUT_GET_MEDIA_ENCRYPT_CAPS getMediaEncryptCapsOutBuf = new NET_OUT_GET_MEDIA_ENCRYPT_CAPS(1);
        // The key is fetched only after GetMediaEncryptCaps succeeds, then attached only after
        // GetVK succeeds; a failure here still lets the task return 0 with the files it found.
        if (INetSDK.GetMediaEncryptCaps(param.handle, getMediaEncryptCapsInBuf, getMediaEncryptCapsOutBuf, 5000)) {
            NET_IN_GET_VKINFO getVkinfoIn = new NET_IN_GET_VKINFO();
            getVkinfoIn.nChannelID = channelInfo.getZone();
            NET_OUT_GET_VKINFO getVkinfoOut = new NET_OUT_GET_VKINFO();
            if (INetSDK.GetVK(param.handle, getVkinfoIn, getVkinfoOut, 5000)) {
                vkKey = ByteUtils.formatVk(getVkinfoOut.stuVKInfo.szVKID, getVkinfoOut.stuVKInfo.szVK);

                NET_IN_ATTACH_VK attachVkIn = new NET_IN_ATTACH_VK();
                attachVkIn.nChannelID = channelInfo.getZone();
                attachVkIn.cbAttachVK = attachVkCallback;
                NET_OUT_ATTACH_VK attachVkOut = new NET_OUT_ATTACH_VK();
                attachVkHandle = INetSDK.AttachVK(param.handle, attachVkIn, attachVkOut, 5000);
            }
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Object object) {

        notifyCallback((Integer) object);
    }

    /**
     * Receives every input and result of the task in one call; result is 0 on success, and the
     * other values are sent even on failure.
     */
    public interface PlaybackCallback {
        void onPlaybackReady(int result, int channelId, DeviceInfo loginDevice, PartStatus partStatus, List<NET_RECORDFILE_INFO> files, int playbackStreamType, int queryType,
                boolean cacheFlag,String vkKey,long attachVkHandle);
    }
}
