package com.mm.Component.Login;

/**
 * One device session: the device library's login handle (0 when the login failed, errorCode then
 * says why) and what the device told about itself.
 */
public class LoginHandle {
    public long handle;
    public String deviceId;
    public int errorCode;
    public int leftLogTimes;
    public int channelNumber;
    public int alarmInNumber;
    public int alarmOutNumber;
    public int dvrType;
}
