// Stands in for the device SDK: the NET_OUT_GET_AREAS_STATUS structure, with the members its callers use.
package com.company.NetSDK;

public class NET_OUT_GET_AREAS_STATUS {
    public int nAreaRet;
    public int[] stuAreaStatus = new int[64];
}
