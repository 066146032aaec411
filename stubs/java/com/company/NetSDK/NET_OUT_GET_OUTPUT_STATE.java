// Stands in for the device SDK: the NET_OUT_GET_OUTPUT_STATE structure, with the members its callers use.
package com.company.NetSDK;

public class NET_OUT_GET_OUTPUT_STATE {
    public int nStateRet;
    public int[] arrStates = new int[256];
}
