// Stands in for the device SDK: the NET_LIGHTING_LINK_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class NET_LIGHTING_LINK_INFO {
    public int emLightLinkType;
    public int nLightDuration;
}
