/*
 * Keeps every argument of a playback start in public fields, so that start can be issued later
 * with the same values once the running playback has stopped.
 */
package com.mm.android.direct.cctv.playback;

import com.company.NetSDK.NET_TIME;

/**
 * A playback start waiting for the current one to stop.
 */
public class PendingPlayRequest {
    public int windowIndex;
    public int channelId;
    /**
     * The times are stored by reference, so later changes to the passed NET_TIME objects also
     * change this request.
     */
    public NET_TIME startTime;
    public NET_TIME endTime;
    public int streamType;
    public boolean flag;

    public PendingPlayRequest(int windowIndex, int channelId, NET_TIME startTime, NET_TIME endTime, int streamType, boolean flag) {
        this.windowIndex = windowIndex;
        this.channelId = channelId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.streamType = streamType;
        this.flag = flag;
    }
}
