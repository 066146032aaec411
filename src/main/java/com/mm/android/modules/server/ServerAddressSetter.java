package com.mm.android.modules.server;

/**
 * Takes the address of the server the app should use.
 */
public interface ServerAddressSetter {
    void saveServerInfo(String host, String port);

    /** mode 1 is https, 0 http. */
    void setServerAddress(String address, int mode);
}
