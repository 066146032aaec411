package com.mm.android.direct.cloud.record;

import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordSearchParams;

import java.util.List;

/** A device whose records can be searched page by page, from startCount on. */
public interface DeviceItem {
    List<RecordInfo> queryRecords(RecordSearchParams params, List<RecordInfo> records, int startCount) throws Exception;
}
