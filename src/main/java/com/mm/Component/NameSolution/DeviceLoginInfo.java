package com.mm.Component.NameSolution;

/**
 * How the name solution reaches a device: LoginDeviceType 0 or 3 by serial number over the P2P
 * servers, 1 or 2 by domain.
 */
public class DeviceLoginInfo {
    public String deviceID;
    public String user;
    public String passWord;
    public int port;
    public int isNetSDKOpt;
    public int LoginDeviceType;
    public String deviceSequence;
    public String[] p2pServer;
    public String domain;
}
