// Stand-in for the SaaS cloud REST client (com.cloud.saas), which can't be had. The SaaS relay
// server offers no stream here, so the URL tasks answer null and the app falls back to P2P.
package com.cloud.saas.rest;

import java.util.concurrent.Callable;

public class GetRTRestUrlByMTSTask implements Callable<String> {
    public GetRTRestUrlByMTSTask(String deviceId, int channelId, int streamType, boolean encrypt, long contextId) {
    }

    /** The relay URL; null, as no SaaS relay server runs here. */
    @Override
    public String call() {
        return null;
    }
}
