// Stand-in for the smart-config Wi-Fi sender library (com.mm.android.lc.smartConfig), which can't
// be had. The real one broadcasts the network's SSID and password to a device over Wi-Fi; no radio
// is reachable here, so it only keeps what it was asked to send until stop.
package com.mm.android.lc.smartConfig;

import android.content.Context;
import android.os.Handler;

public class SmartConfigSender {
    private String ssid;
    private String deviceSn;
    private boolean sending;

    public synchronized void start(String ssid, String password, String authMode, String deviceSn,
                                   Context context, Handler handler) {
        this.ssid = ssid;
        this.deviceSn = deviceSn;
        this.sending = true;
    }

    public synchronized void stop() {
        sending = false;
    }
}
