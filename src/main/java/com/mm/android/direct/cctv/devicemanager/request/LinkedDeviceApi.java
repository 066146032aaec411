package com.mm.android.direct.cctv.devicemanager.request;

import android.os.Handler;

import java.util.List;

/**
 * Queries the devices linked to a serial and removes links.
 */
public interface LinkedDeviceApi {
    void queryLinked(int type, String sn, Handler handler);

    void unlinkThings(String deviceSN, List<String> sns, Handler handler);
}
