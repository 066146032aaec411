package com.mm.android.direct.cloud.storage.event;

import com.mm.android.mobilecommon.entity.a.DownloadTask;

/** The state of a record download changed. */
public class RecordDownloadEvent {
    private final DownloadTask task;

    public RecordDownloadEvent(DownloadTask task) {
        this.task = task;
    }

    public DownloadTask getTask() {
        return task;
    }
}
