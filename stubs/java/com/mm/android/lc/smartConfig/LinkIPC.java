// Stand-in for the smart-config multicast library (com.mm.android.lc.smartConfig.LinkIPC), whose
// native part can't be had. The real one multicasts the packet to the camera; here the packet is
// only kept until stop, as no device listens on this machine's Wi-Fi.
package com.mm.android.lc.smartConfig;

public class LinkIPC {
    private byte[] packet;

    public synchronized void native_multi_start(byte[] packet) {
        this.packet = packet.clone();
    }

    public synchronized void native_multi_stop() {
        packet = null;
    }
}
