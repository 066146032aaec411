package com.mm.android.direct.cctv.playback;

import android.os.Bundle;

/**
 * Marks a playback window as showing a cloud channel, with the channel id and the arguments it
 * was opened with.
 */
public class CloudDeviceState {
    private boolean cloud;
    private int channelId;
    private Bundle bundle;

    public boolean isCloud() {
        return cloud;
    }

    public void setCloud(boolean cloud) {
        this.cloud = cloud;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
