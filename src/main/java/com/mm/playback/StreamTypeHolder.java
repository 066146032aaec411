/*
 * Mutable box for a stream type, letting RecordFileFinder report back to PlaybackTask which stream
 * it finally searched.
 */
package com.mm.playback;

public class StreamTypeHolder {

    private int streamType;

    public StreamTypeHolder(int streamType) {
        this.streamType = streamType;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

}
