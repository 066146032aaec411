/*
 * Holds a P2P server address, port and password; since every field is final, OEMMoudle.set builds
 * a new object to change any one value.
 */
package com.cloud.nosaas.oem;

/** The P2P server of the OEM settings. */
public class P2PInfo {
    private final String p2pServer;
    private final int port;
    private final String password;

    public P2PInfo(String p2pServer, int port, String password) {
        this.p2pServer = p2pServer;
        this.port = port;
        this.password = password;
    }

    public String getP2PServer() { return p2pServer; }
    public int getPort() { return port; }
    public String getPassword() { return password; }
}
