// Stands in for the device SDK: the NET_SUBSCRIBE_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_SUBSCRIBE_INFO implements Serializable {
    public int nCode;
    public int emSubCode;
    public int nChnNum;
    public int[] nIndexs = new int[128];
}
