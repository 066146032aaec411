// Stands in for the device SDK: the NET_OUT_GET_PIR_ALARM_PARAM structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_PIR_ALARM_PARAM implements Serializable {
    public NET_PIR_ALARM_INFO stPirAlarmInfo = new NET_PIR_ALARM_INFO();
}
