// Stands in for the device SDK: the NET_POWER_STATUS structure, with the members its callers use.
package com.company.NetSDK;

public class NET_POWER_STATUS {
    public boolean bEnable;
    public int nCount;
}
