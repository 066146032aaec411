// Stands in for the device SDK: the NET_PIR_LINK_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class NET_PIR_LINK_INFO {
    public int nRecordLatch;
    public NET_LIGHTING_LINK_INFO stLightingLink = new NET_LIGHTING_LINK_INFO();
}
