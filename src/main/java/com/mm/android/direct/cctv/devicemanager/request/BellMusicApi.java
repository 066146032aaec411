package com.mm.android.direct.cctv.devicemanager.request;

import android.os.Handler;

/**
 * Sets a device's bell melody and lists the melodies it offers.
 */
public interface BellMusicApi {
    void setBellMusic(String deviceSN, int index, Handler handler);

    void getBellMusicList(String deviceSN, Handler handler);
}
