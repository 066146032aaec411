package com.mm.android.direct.cctv.devicemanager.request;

import android.os.Handler;

/**
 * Queries the devices linked to a serial.
 */
public interface LinkedDeviceQueryApi {
    void queryLinked(int type, String sn, Handler handler);
}
