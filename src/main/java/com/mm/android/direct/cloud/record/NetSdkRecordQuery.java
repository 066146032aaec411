/*
 * Looks up device-stored recordings through the network SDK for one channel and time range. It
 * turns each file it finds into a RecordInfo appended to the caller's list. A single lazily
 * created instance is shared. The return value tells the caller whether the query failed (-1), may
 * have more results (0), or is complete (1).
 */
package com.mm.android.direct.cloud.record;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordSearchParams;
import com.mm.common.util.DateUtils;

import java.util.Date;
import java.util.List;

public class NetSdkRecordQuery
  implements RecordQueryService
{
  private static volatile NetSdkRecordQuery instance;
  
  public static RecordQueryService getInstance()
  {
    if (instance == null)
    {
      // The volatile field plus the second null check inside the lock makes sure only one instance
      // gets created when threads race here.
      synchronized (RecordQueryService.class)
      {
        if (instance == null) {
          instance = new NetSdkRecordQuery();
        }
      }
    }
    return instance;
  }
  
  @Override
  public int queryRecords(RecordSearchParams params, List<RecordInfo> records)
  {
    // The SDK fills at most these 16 preallocated slots per call. Every slot must be allocated
    // before the call.
    NET_RECORDFILE_INFO[] fileInfos = new NET_RECORDFILE_INFO[16];
    for (int i = 0; i < fileInfos.length; i++) {
      fileInfos[i] = new NET_RECORDFILE_INFO();
    }
    Integer fileCount = new Integer(0);
    Date startDate = new Date(params.getStartTime());
    Date endDate = new Date(params.getEndTime());
    NET_TIME startTime = DateUtils.toNetTime(startDate);
    NET_TIME endTime = DateUtils.toNetTime(endDate);
    // The SDK writes the number of files it found into fileCount. A failed call returns -1 and
    // leaves the caller's list untouched.
    if (!INetSDK.QueryRecordFile(params.getLoginHandle(), params.getChannelId(), 0, startTime, endTime, "", fileInfos, fileCount, 10000, false)) {
      return -1;
    }
    for (int i = 0; i < fileCount.intValue(); i++)
    {
      // Clamp each file's time range to the requested range
      if (DateUtils.compareNetTime(startTime, fileInfos[i].starttime) > 0) {
        // For a requested range of 10:00 to 11:00, a file from 09:50 to 10:20 is stored as 10:00
        // to 10:20.
        fileInfos[i].starttime = startTime;
      }
      if (DateUtils.compareNetTime(endTime, fileInfos[i].endtime) < 0) {
        fileInfos[i].endtime = endTime;
      }
      // Entries of file type -1 do not become RecordInfo items; skipped entries still count toward
      // the full-buffer check.
      if (fileInfos[i].nRecordFileType != -1)
      {
        RecordInfo recordInfo = new RecordInfo();
        long start = DateUtils.toDate(fileInfos[i].starttime).getTime();
        long end = DateUtils.toDate(fileInfos[i].endtime).getTime();
        recordInfo.setStartTime(start);
        recordInfo.setEndTime(end);
        recordInfo.setStorageLocation(RecordInfo.StorageLocation.DeviceLocal);
        recordInfo.setFileUrl(params.getFileUrl());
        recordInfo.setCloudId("" + params.getChannelId());
        recordInfo.setSubtitle("" + params.getSubtitle());
        RecordInfo.RecordQueryType defaultType = RecordInfo.RecordQueryType.DeviceAll;
        // Type 0 becomes DeviceNormal; every other kept type becomes DeviceDetect.
        recordInfo.setQueryType(fileInfos[i].nRecordFileType == 0 ? RecordInfo.RecordQueryType.DeviceNormal : RecordInfo.RecordQueryType.DeviceDetect);
        recordInfo.setExtraDataC(params.getExtraDataC());
        // Records are appended without clearing the list, so repeated calls add to the same list.
        records.add(recordInfo);
      }
    }
    // A full buffer means more records may be left to query
    if (fileCount.intValue() == fileInfos.length) {
      return 0;
    }
    // For example, 16 files return 0, while 5 files return 1.
    return 1;
  }
  
  @Override
  public void setDeviceMode(long loginHandle, Object value)
  {
    // Both calls go to the same login handle in this order; only the second passes on the caller's
    // value.
    INetSDK.SetDeviceMode(loginHandle, 8, 0);
    INetSDK.SetDeviceMode(loginHandle, 6, value);
  }
}
