// Stands in for the device SDK: the NET_PARAM structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PARAM implements Serializable {
    public int nWaittime;
    public int nConnectTime;
    public int nSubConnectSpaceTime;
    public int nGetConnInfoTime;
    public byte byNetType;
}
