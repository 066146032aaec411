// Stands in for the device SDK: the NET_OUT_GET_ALARMCAPS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_ALARMCAPS implements Serializable {
    public int nAlarmIn;
    public int nAlarmOut;
    public int nSiren;
    public int nRemoteControl;
}
