// Stands in for the device SDK: the NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION implements Serializable {
    public int emServerType;
    public int emPushGatewayType;
    public int nPeriodOfValidity;
    public byte[] szRegisterID = new byte[256];
    public byte[] szAppID = new byte[256];
    public byte[] szAuthServerAddr = new byte[256];
    public int nAuthServerPort;
    public byte[] szPushServerAddr = new byte[256];
    public int nPushServerPort;
    public NET_PUSH_SERVER_INFO stuPushServerMain = new NET_PUSH_SERVER_INFO();
    public byte[] szUser = new byte[64];
    public byte[] szDevName = new byte[64];
    public byte[] szDevID = new byte[64];
    public NET_MOBILE_PUSH_SUBSCRIBE[] pstuSubscribes;
    public NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION(int nMax) { pstuSubscribes = Structs.arr(NET_MOBILE_PUSH_SUBSCRIBE.class, nMax); }
}
