// Stand-in for the SaaS cloud REST client's P2P task (the client can't be had): asks the P2P
// login stand-in for the local port of the device's channel.
package com.cloud.saas.rest;

import com.cloud.saas.login.Login;

import java.util.concurrent.Callable;

public class GetP2PUrlTask implements Callable<Integer> {
    private final String deviceId;
    private final int channelId;
    private final int streamType;

    public GetP2PUrlTask(String deviceId, int channelId, int streamType, long contextId) {
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.streamType = streamType;
    }

    @Override
    public Integer call() {
        return Login.getInstance().getP2PPort(deviceId, channelId, streamType);
    }
}
