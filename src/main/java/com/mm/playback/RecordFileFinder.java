/*
 * Finds recorded files on a logged-in device and appends each one's time range to a caller's list,
 * by one of two SDK search paths. queryRecordsInRange pages through QueryRecordFile 100 entries at
 * a time, clamping times to the requested range, filtering by record type and retrying each page
 * up to three times. queryRecordsByStream builds a FindFileEx filter for one video stream and
 * gathers results through findFiles in batches of ten. If nothing turns up, it switches to the
 * other stream and records that choice in the caller's StreamTypeHolder.
 */
package com.mm.playback;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_MEDIA_QUERY_FILE;
import com.company.NetSDK.NET_OUT_MEDIA_QUERY_FILE;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.common.util.StreamUtils;
import com.mm.common.util.DateUtils;

import java.util.List;

public class RecordFileFinder {

    private static RecordFileFinder instance;

    /**
     * Created lazily on the first call and reused afterwards; the finder keeps no per-query state.
     */
    public static RecordFileFinder getInstance() {
        if (null == instance) {
            instance = new RecordFileFinder();
        }
        return instance;
    }

    /**
     * Each search handle is closed with FindCloseEx on both the success path and the mid-search
     * failure path; a zero handle means the open failed, and nothing is closed.
     */
    private boolean findFiles(long loginHandle, List<NET_RECORDFILE_INFO> recordInfos, NET_IN_MEDIA_QUERY_FILE pstInParam) {
        long lFindHandle;
        if (0 == (lFindHandle = INetSDK.FindFileEx(loginHandle, 4, pstInParam, 30000))) {
            return false;
        }

        NET_OUT_MEDIA_QUERY_FILE[] pstOutParams = new NET_OUT_MEDIA_QUERY_FILE[10];
        for (int nIndex = 0; nIndex < 10; ++nIndex) {
            pstOutParams[nIndex] = new NET_OUT_MEDIA_QUERY_FILE();
        }
        int nOutParams = pstOutParams.length;
        int nRet = 0;
        // keep fetching while each batch comes back full
        do {
            // With batches of ten, 23 matches arrive as 10, 10 and 3, and the short last batch
            // ends the loop; exactly 20 arrive as 10, 10 and then 0, which breaks out.
            nRet = INetSDK.FindNextFileEx(lFindHandle, 4, pstOutParams, 10000);
            if (nRet < 0) {
                LogHelper.d("blue", "FindNextFileEx Failed!", null);
                INetSDK.FindCloseEx(lFindHandle);
                return false;
            }
            if (nRet == 0) {
                break;
            }

            // Only the start and end times are copied out, because the output structs are filled
            // again by the next FindNextFileEx call.
            for (int nIndex = 0; nIndex < nRet; ++nIndex) {
                NET_RECORDFILE_INFO pstInfo = new NET_RECORDFILE_INFO();
                pstInfo.starttime = pstOutParams[nIndex].stuStartTime;
                pstInfo.endtime = pstOutParams[nIndex].stuEndTime;
                recordInfos.add(pstInfo);
            }
        } while (nRet >= nOutParams);

        INetSDK.FindCloseEx(lFindHandle);
        return true;
    }

    @SuppressLint("UseValueOf")
    public boolean queryRecordsInRange(List<NET_RECORDFILE_INFO> list, long lLoginID, int nChannelID, NET_TIME startTime, NET_TIME endTime, int recordType) {
        // Each page gets up to three attempts; a failed QueryRecordFile call simply tries again
        // with a fresh result array.
        for (int nRetry = 0; nRetry < 3; ++nRetry) {
            NET_RECORDFILE_INFO[] pstInfos = new NET_RECORDFILE_INFO[100];
            for (int nIndex = 0; nIndex < pstInfos.length; ++nIndex) {
                pstInfos[nIndex] = new NET_RECORDFILE_INFO();
            }

            Integer nCount = new Integer(0);
            if (!INetSDK.QueryRecordFile(lLoginID, nChannelID, 0, startTime, endTime, "", pstInfos, nCount, 5000, false)) {
                continue;
            }
            for (int nIndex = 0; nIndex < nCount; ++nIndex) {
                // Files that cross the range edges are trimmed to it: with a range of 10:00 to
                // 11:00, a file from 09:50 to 10:20 becomes 10:00 to 10:20.
                if (DateUtils.compare(startTime, pstInfos[nIndex].starttime) > 0) pstInfos[nIndex].starttime = startTime;
                if (DateUtils.compare(endTime, pstInfos[nIndex].endtime) < 0) pstInfos[nIndex].endtime = endTime;
                if (-1 == recordType) {
                    list.add(pstInfos[nIndex]);
                    continue;
                }
                if (pstInfos[nIndex].nRecordFileType == recordType) {
                    list.add(pstInfos[nIndex]);
                }
            }
            // a full page means more records may follow the last one
            if (nCount == pstInfos.length) {
                // The next page starts at the last file's end time, already clamped, and gets its
                // own three retries; 250 files arrive as pages of 100, 100 and 50.
                return queryRecordsInRange(list, lLoginID, nChannelID, pstInfos[pstInfos.length - 1].endtime, endTime, recordType);
            }
            return true;
        }
        // All pages share one list, so running out of retries on any page also clears the files
        // from earlier pages, and false is passed back through the recursion.
        list.clear();
        return false;
    }

    public boolean queryRecordsByStream(List<NET_RECORDFILE_INFO> recordInfos, long loginHandle, int nChannelID, NET_TIME startTime, NET_TIME endTime,
            int videoStrem, StreamTypeHolder mPlaybackStreamType) {
        LogHelper.d("blue", "videoStrem = " + videoStrem, null);
        NET_IN_MEDIA_QUERY_FILE pstInParam = new NET_IN_MEDIA_QUERY_FILE();
        pstInParam.stuStartTime.dwYear = startTime.dwYear;
        pstInParam.stuStartTime.dwMonth = startTime.dwMonth;
        pstInParam.stuStartTime.dwDay = startTime.dwDay;
        pstInParam.stuStartTime.dwHour = startTime.dwHour;
        pstInParam.stuStartTime.dwMinute = startTime.dwMinute;
        pstInParam.stuStartTime.dwSecond = startTime.dwSecond;
        pstInParam.stuEndTime.dwYear = endTime.dwYear;
        pstInParam.stuEndTime.dwMonth = endTime.dwMonth;
        pstInParam.stuEndTime.dwDay = endTime.dwDay;
        pstInParam.stuEndTime.dwHour = endTime.dwHour;
        pstInParam.stuEndTime.dwMinute = endTime.dwMinute;
        pstInParam.stuEndTime.dwSecond = endTime.dwSecond;
        pstInParam.byVideoStream = (byte) videoStrem;
        pstInParam.nChannelID = nChannelID;
        // Media type, event codes and flag are fixed values passed straight to the SDK;
        // nEventCount equals the seven event entries filled below.
        pstInParam.nMediaType = 2;
        pstInParam.nEventCount = 7;
        pstInParam.nFalgCount = 1;
        pstInParam.emFalgLists[0] = 3;
        pstInParam.nEventLists[0] = 2;
        pstInParam.nEventLists[1] = 3;
        pstInParam.nEventLists[2] = 5;
        pstInParam.nEventLists[3] = 277;
        pstInParam.nEventLists[4] = 12748;
        pstInParam.nEventLists[5] = 26;
        pstInParam.nEventLists[6] = 19;
        // A search that fails with -2147483624, the same code PlaybackTask returns for an empty
        // result, is treated as no files so the other stream is tried; any other failure returns
        // false.
        if (!findFiles(loginHandle, recordInfos, pstInParam)) {
            if (INetSDK.GetLastError() != -2147483624) {
                return false;
            }
        }
        // nothing found on this stream, retry with the other stream type
        if (recordInfos.size() == 0) {
            // The caller's holder is updated before the second search, so it names the other
            // stream even if that search fails or finds nothing.
            pstInParam.byVideoStream = (byte) StreamUtils.getOtherStreamType(videoStrem);
            videoStrem = StreamUtils.getOtherStreamType(videoStrem);
            mPlaybackStreamType.setStreamType(videoStrem);
            LogHelper.d("blue", "use another videoStrem = " + videoStrem, null);
            return findFiles(loginHandle, recordInfos, pstInParam);
        }
        return true;
    }

}
