// Stand-in for the SaaS cloud REST client's talk P2P task (the client can't be had): asks the
// P2P login stand-in for the local port of the device's channel.
package com.cloud.saas.rest;

import com.cloud.saas.login.Login;

import java.util.concurrent.Callable;

public class GetTalkP2PUrlTask implements Callable<Integer> {
    private final String deviceId;
    private final int channelId;

    public GetTalkP2PUrlTask(String deviceId, int channelId, long contextId) {
        this.deviceId = deviceId;
        this.channelId = channelId;
    }

    @Override
    public Integer call() {
        return Login.getInstance().getP2PPort(deviceId, channelId);
    }
}
