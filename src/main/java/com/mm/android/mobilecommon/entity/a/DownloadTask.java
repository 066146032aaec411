/*
 * Holds one download's metadata and progress: where it comes from (url) and goes (filePath), its
 * sizes, progress, state and owner. Two tasks count as the same when their key and recordId match.
 * equals and hashCode both use just these two, so a task can stay in a set or map while its
 * progress changes. clone gives a field-by-field copy.
 */
package com.mm.android.mobilecommon.entity.a;

public class DownloadTask implements Cloneable {
    private long recordId;
    private String title;
    private String key;
    private String filePath;
    private String url;
    private String tag;
    private String mimeType;
    private long totalSize;
    private long downloadedSize;
    private float progress;
    /**
     * volatile, so a write to state on one thread is seen by reads on other threads without
     * locking.
     */
    private volatile int state;
    private long createTime;
    private String remark;
    private String owner;
    private String deviceId;
    private int priority = -1;
    public String extra;

    public DownloadTask(String title, String key, String filePath, long recordId, String url, String tag, long totalSize, long downloadedSize, float progress, String mimeType, int state, String extra, long createTime, String remark, String owner, String deviceId, int priority) {
        this.title = title;
        this.key = key;
        this.filePath = filePath;
        this.recordId = recordId;
        this.url = url;
        this.tag = tag;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
        this.progress = progress;
        this.mimeType = mimeType;
        this.state = state;
        this.extra = extra;
        this.createTime = createTime;
        this.remark = remark;
        this.owner = owner;
        this.deviceId = deviceId;
        this.priority = priority;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public Object clone() {
        DownloadTask o = null;
        try {
            // Object.clone copies each field as it stands; the strings end up shared, which is
            // harmless because strings cannot change.
            o = (DownloadTask) super.clone();
        } catch (CloneNotSupportedException e) {
            o = new DownloadTask(title, key, filePath, recordId, url, tag, totalSize, downloadedSize, progress, mimeType, state, extra, createTime, remark,
                    owner, deviceId, priority);
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Only key (null-safe, so two null keys match) and recordId decide equality; sizes,
        // progress, state and the other fields are ignored.
        DownloadTask other = (DownloadTask) obj;
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        if (recordId != other.recordId)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        // The (int) cast keeps the low 32 bits of recordId. Example: key null and recordId 7 give
        // 31*(31*1+0)+7 = 968.
        result = prime * result + (int) recordId;
        return result;
    }

    @Override
    public String toString() {
        // Prints only filePath and recordId, not the title, url or progress.
        return "DownloadTask [mFilePath=" + filePath + ", mRecordId=" + recordId + "]";
    }

}
