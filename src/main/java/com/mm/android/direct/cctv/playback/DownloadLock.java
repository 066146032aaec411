package com.mm.android.direct.cctv.playback;

/**
 * Monitor a downloader waits on until the download callback marks it done.
 */
public class DownloadLock {
    public boolean done;

    public DownloadLock(boolean done) {
        this.done = done;
    }

    public void markDone() {
        done = true;
    }

    public void reset() {
        done = false;
    }
}
