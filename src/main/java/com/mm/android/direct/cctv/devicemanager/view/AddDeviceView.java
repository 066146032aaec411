package com.mm.android.direct.cctv.devicemanager.view;

/**
 * Screen that adds a device: told how the cloud checks and the device login went.
 */
public interface AddDeviceView {
    void onStartLogin();

    void onLoginError(int errorCode, int leftLogTimes);

    void onCloudError(int errorCode, Object message);

    void onCloudDeviceAdded(String deviceSn);

    /**
     * A door station (type 6) was added and bound; screens that add no door station ignore it.
     */
    default void onAddFinished() {
    }

    /**
     * Adds the device directly, without the cloud.
     */
    void submit();
}
