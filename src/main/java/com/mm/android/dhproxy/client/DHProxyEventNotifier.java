package com.mm.android.dhproxy.client;

/**
 * Registered through DHProxyClient.regP2PTraversalInfoHandler to hear of P2P traversal events.
 */
public interface DHProxyEventNotifier {
}
