/*
 * A plain holder filled through its setters. Only baseDate and records have getters, so
 * offsetSeconds and unitsPerSecond can be set but not read back through this class.
 */
package com.mm.android.direct.door.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.util.Date;
import java.util.List;

/**
 * Records found for one playback window with the time line values for its seek bar.
 */
public class RecordSearchResult {
    private Date baseDate;
    private List<NET_RECORDFILE_INFO> records;
    private float offsetSeconds;
    private float unitsPerSecond;

    public Date getBaseDate() {
        return baseDate;
    }

    public void setBaseDate(Date baseDate) {
        this.baseDate = baseDate;
    }

    public List<NET_RECORDFILE_INFO> getRecords() {
        return records;
    }

    /**
     * Keeps the list passed in, so later changes to that list show through getRecords.
     */
    public void setRecords(List<NET_RECORDFILE_INFO> records) {
        this.records = records;
    }

    public void setOffsetSeconds(float offsetSeconds) {
        this.offsetSeconds = offsetSeconds;
    }

    public void setUnitsPerSecond(float unitsPerSecond) {
        this.unitsPerSecond = unitsPerSecond;
    }
}
