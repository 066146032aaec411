// Stands in for the device SDK: the NET_AREA_STATUS structure (the zone states of one area), with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_AREA_STATUS implements Serializable {
    public int nArea;
    public int nZoneRet;
    public NET_ZONE_STATUS[] stuZoneStatus = Structs.arr(NET_ZONE_STATUS.class, 256);
}
