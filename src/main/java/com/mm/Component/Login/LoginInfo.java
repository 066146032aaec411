package com.mm.Component.Login;

/**
 * The device a login reached, handed to ILoginListener.onDeviceRealLogin.
 */
public class LoginInfo {
    public String deviceId;
    public int devicePort;
}
