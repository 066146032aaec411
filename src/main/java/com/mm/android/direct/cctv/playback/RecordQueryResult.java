/*
 * Carries one window's record search result: the start instant, the files found, and float values
 * for the span, scale, current progress and a seek position. It is a plain holder filled through
 * setters.
 */
package com.mm.android.direct.cctv.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.util.Date;
import java.util.List;

/**
 * The records a window's query found, the span they cover and where the time bar stands in it.
 */
public class RecordQueryResult {
    /**
     * Stored as milliseconds since the epoch; getStartDate builds a new Date on each call, so
     * changing that Date leaves this field untouched.
     */
    private long startMillis;
    private List<NET_RECORDFILE_INFO> files;
    private float duration;
    private float scale;
    private float progress;
    private float seekProgress;

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public Date getStartDate() {
        return new Date(startMillis);
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show here too.
     */
    public List<NET_RECORDFILE_INFO> getFiles() {
        return files;
    }

    public void setFiles(List<NET_RECORDFILE_INFO> files) {
        this.files = files;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setSeekProgress(float seekProgress) {
        this.seekProgress = seekProgress;
    }
}
