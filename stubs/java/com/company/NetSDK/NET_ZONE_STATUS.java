// Stands in for the device SDK: the NET_ZONE_STATUS structure (one zone's state), with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_ZONE_STATUS implements Serializable {
    public int nIndex;
    public int emStatus;
}
