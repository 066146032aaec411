package com.mm.android.direct.cloud.record;

import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordSearchParams;

import java.util.List;

/** Searches a device's records through its login, filling records and returning the result code. */
public interface RecordQueryService {
    int queryRecords(RecordSearchParams params, List<RecordInfo> records);

    void setDeviceMode(long loginHandle, Object value);
}
