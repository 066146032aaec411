// Stands in for the device SDK: the NET_MOBILE_PUSH_SUBSCRIBE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_MOBILE_PUSH_SUBSCRIBE implements Serializable {
    public byte[] szCode = new byte[64];
    public byte[] szSubCode = new byte[64];
    public int nChnNum;
    public int[] nIndexs = new int[64];
}
