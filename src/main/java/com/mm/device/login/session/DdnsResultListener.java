/*
 * Callback receiving a resolved address, port and device name, or an error message.
 */
package com.mm.device.login.session;

public interface DdnsResultListener {
    void onDomainResolved(String ip, int port, String deviceName);

    void onError(String msg);
}
