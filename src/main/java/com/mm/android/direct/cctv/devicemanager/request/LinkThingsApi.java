package com.mm.android.direct.cctv.devicemanager.request;

import android.os.Handler;

import java.util.List;

/**
 * Links a device to other devices by serial.
 */
public interface LinkThingsApi {
    void linkThings(String deviceSN, List<String> sns, Handler handler);
}
