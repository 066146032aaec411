package com.mm.android.direct.cloud.storage.model;

import com.mm.android.mobilecommon.entity.RecordInfo;

/** A record row of the playback list: where it comes from and whether it is on the phone. */
public class CloudRecord {
    public enum RecordSource {
        PublicCloudRecord, PrivateCloudRecord, LocalRecord
    }

    private RecordInfo record;
    private RecordSource source;
    private boolean downloaded;
    private boolean loaded;

    public RecordInfo getRecord() { return record; }
    public void setRecord(RecordInfo record) { this.record = record; }
    public RecordSource getSource() { return source; }
    public void setSource(RecordSource source) { this.source = source; }
    public boolean isDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
}
