package com.mm.Api;

/**
 * What the player needs to log in to a device for a direct stream.
 */
public class LoginParam {
	public String deviceID;
	public String user;
	public String passWord;
	public int port;
	public int loginType;
	public String deviceSequence;
	public String[] p2pServer;
	public String domain;

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceSequence() {
		return deviceSequence;
	}
}
