package com.mm.android.dhproxy.client;

/**
 * Filled by DHProxyClient.queryRate with the transfer rate of a proxied port.
 */
public class DHProxyRateParam {
}
