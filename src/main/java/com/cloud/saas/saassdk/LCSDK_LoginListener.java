package com.cloud.saas.saassdk;

/** Hears the device login results of the P2P login service. */
public interface LCSDK_LoginListener {
    void onLoginResult(Object result);
}
