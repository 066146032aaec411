// Stands in for the device SDK: the NET_MOBILE_PUSH_NOTIFY structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

/**
 * Plain field holder; the constructor sets nSubScribeMax and fills pstuSubscribes with nMax new
 * NET_SUBSCRIBE_INFO objects.
 */
public class NET_MOBILE_PUSH_NOTIFY implements Serializable {
    public int emServerType;
    public int nPeriodOfValidity;
    public byte[] szRegisterID = new byte[256];
    public byte[] szAuthServerAddr = new byte[256];
    public int nAuthServerPort;
    public byte[] szPushServerAddr = new byte[256];
    public int nPushServerPort;
    public NET_PUSH_SERVER_INFO stuPushServerMain = new NET_PUSH_SERVER_INFO();
    public NET_PUSH_SERVER_INFO stuPushRedirectServer = new NET_PUSH_SERVER_INFO();
    public byte[] szUser = new byte[64];
    public byte[] szPassword = new byte[64];
    public byte[] szDevName = new byte[64];
    public byte[] szDevID = new byte[64];
    public int nSubScribeMax;
    public NET_SUBSCRIBE_INFO[] pstuSubscribes;
    public NET_MOBILE_PUSH_NOTIFY(int nMax) { nSubScribeMax = nMax; pstuSubscribes = Structs.arr(NET_SUBSCRIBE_INFO.class, nMax); }
}
