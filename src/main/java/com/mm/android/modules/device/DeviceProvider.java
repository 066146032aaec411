/*
 * Declares device queries keyed by serial number, plus a check on a device object of type T. The
 * two update calls take a Handler along with the serial number and a flag.
 */
package com.mm.android.modules.device;

import android.os.Handler;

import com.mm.android.mobilecommon.base.Initializable;
import com.mm.android.mobilecommon.exception.ErrorInfo;

/**
 * Looks up the account's devices (of type T) and their state.
 */
public interface DeviceProvider<T> extends Initializable {
    String getDevicePassword(String deviceSn);

    void updateDeviceState(String deviceSn, boolean enabled, Handler handler);

    /**
     * Declared to throw ErrorInfo, so callers must handle a failed refresh.
     */
    boolean refreshDevices() throws ErrorInfo;

    boolean isDeviceSupported(T device);

    int getDeviceIndex(String deviceSn);

    void updateDeviceShare(String deviceSn, boolean enabled, Handler handler);

    boolean isSpecialTypeDevice(String deviceSn);

    boolean isSharedDevice(String deviceSn);
}
