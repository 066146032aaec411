// Stands in for the device SDK: the NET_OUT_PWD_SPECI structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_PWD_SPECI implements Serializable {
    public int nMinPwdLen;
    public int nMaxPwdLen;
    public int nCombine;
    public byte[] szType = new byte[128];
    public byte[] szCharList = new byte[128];
}
