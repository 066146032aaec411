package com.mm.android.dhproxy.client;

/**
 * Filled by DHProxyClient.queryRemoteInfo with the remote end of a proxied port.
 */
public class DHProxyRemotePortInfo {
}
