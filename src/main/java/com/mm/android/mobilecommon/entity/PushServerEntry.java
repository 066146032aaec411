package com.mm.android.mobilecommon.entity;

/**
 * One configured server (P2P, push): its type name, host, port and auth password. The list is
 * stored as a serialized object.
 */
public class PushServerEntry extends BaseEntity {
    private String serverType;
    private String host;
    private int port;
    private String authPassword;

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    /**
     * The server type names the entry, e.g. "p2p-android-alarm".
     */
    public String getName() {
        return serverType;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAddress() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }
}
