// Stands in for the device SDK: the NET_ALARM_CHANNEL_COUNT structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_ALARM_CHANNEL_COUNT implements Serializable {
    public int nLocalAlarmIn;
}
