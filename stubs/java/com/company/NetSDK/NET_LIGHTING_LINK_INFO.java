// Stands in for the device SDK: the NET_LIGHTING_LINK_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_LIGHTING_LINK_INFO implements Serializable {
    public int emLightLinkType;
    public int nLightDuration;
}
