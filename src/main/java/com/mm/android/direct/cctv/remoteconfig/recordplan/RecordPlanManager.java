/*
 * Lazily creates one shared instance and starts a fresh RecordQueryTask for each query of a device
 * channel; the result reaches the caller only through the callback passed in.
 */
package com.mm.android.direct.cctv.remoteconfig.recordplan;

import com.mm.device.DeviceInfo;
import com.mm.logic.module.record.RecordQueryTask;

/**
 * Starts record plan queries for the remote config screens.
 */
public class RecordPlanManager {
    private static RecordPlanManager instance;

    /**
     * Synchronized so that two first calls made at the same time cannot each create an instance.
     */
    public static synchronized RecordPlanManager getInstance() {
        if (instance == null) {
            instance = new RecordPlanManager();
        }
        return instance;
    }

    public void queryRecordPlan(DeviceInfo deviceInfo, int channel, RecordQueryTask.RecordQueryCallback callback) {
        new RecordQueryTask(deviceInfo, channel, callback).execute();
    }
}
