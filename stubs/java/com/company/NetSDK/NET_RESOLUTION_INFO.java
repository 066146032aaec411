// Stands in for the device SDK: the NET_RESOLUTION_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class NET_RESOLUTION_INFO {
    public short snWidth;
    public short snHight;
}
