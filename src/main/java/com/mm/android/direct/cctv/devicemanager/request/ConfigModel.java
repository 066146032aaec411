package com.mm.android.direct.cctv.devicemanager.request;

import android.os.Handler;

/**
 * Reads and writes a device's ring volume; results reach the handler with the code as what.
 */
public interface ConfigModel {
    void setRingVolume(String deviceSN, int volume, Handler handler);

    void getRingVolume(String deviceSN, Handler handler);
}
