/*
 * Defines int codes for failed P2P logins: 100 on its own, plus a 2xx block for reasons such as a
 * key or user mismatch, timeout, repeat login, locked or blacklisted user, busy system, lost
 * connections and the connection limit. Callers compare a returned code against these values.
 */
package com.cloud.utils;

public class P2PLoginHelper
{

    public static final int LOGIN_ERROR_P2P_FAILED = 100;
    public static final int LOGIN_ERROR_KEY_MISMATCH = 201;
    public static final int LOGIN_ERROR_USER_NOTEXIST = 202;
    public static final int LOGIN_ERROR_TIMEOUT = 203;
    public static final int LOGIN_ERROR_LOGIN_REPEAT = 204;
    public static final int LOGIN_ERROR_USER_LOCKED = 205;
    public static final int LOGIN_ERROR_USER_BLACKLIST = 206;
    /* 207表示系统繁忙，如正在修改密码或修改设备ID */
    public static final int LOGIN_ERROR_SYSTEM_BUSY = 207;
    public static final int LOGIN_ERROR_SUBCONNECT_FAILED = 208;
    /*
     * 209表示主连接异常断开
     * 处理方法为回到界面重新点击连接
     */
    public static final int LOGIN_ERROR_MAINCONNECT_FAILED = 209;
    public static final int LOGIN_ERROR_OVER_MAX_CONNECT = 210;
    public static final int LOGIN_ERROR_ONLY_SUPPORT_THREE_PROTOCOL = 211;
    public static final int LOGIN_ERROR_NO_USB_KEY = 212;
    public static final int LOGIN_ERROR_IP_UNAUTHORIZED = 213;
    public static final int LOGIN_ERROR_KEY_OR_USER_MISMATCH = 217;
}
