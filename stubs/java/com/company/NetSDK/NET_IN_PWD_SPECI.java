// Stands in for the device SDK: the NET_IN_PWD_SPECI structure, with the members its callers use.
package com.company.NetSDK;

public class NET_IN_PWD_SPECI {
    public byte[] szMac = new byte[40];
}
