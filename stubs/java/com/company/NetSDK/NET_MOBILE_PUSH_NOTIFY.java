// Stands in for the device SDK: the NET_MOBILE_PUSH_NOTIFY structure, with the members its callers use.
package com.company.NetSDK;

public class NET_MOBILE_PUSH_NOTIFY {
    public byte[] szCode = new byte[64];
    public byte[] szSubCode = new byte[64];
    public int nChnNum;
    public int[] nIndexs = new int[64];
}
