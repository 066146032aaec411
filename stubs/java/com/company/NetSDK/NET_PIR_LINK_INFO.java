// Stands in for the device SDK: the NET_PIR_LINK_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PIR_LINK_INFO implements Serializable {
    public boolean bRecordEnable;
    public int nRecordLatch;
    public int nDejitter;
    public NET_LIGHTING_LINK_INFO stLightingLink = new NET_LIGHTING_LINK_INFO();
    public NET_TSECT_SCHEDULE stTimeShecule = new NET_TSECT_SCHEDULE();
}
