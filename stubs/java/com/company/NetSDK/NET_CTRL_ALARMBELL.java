// Stands in for the device SDK: the NET_CTRL_ALARMBELL structure, with the members its callers use.
package com.company.NetSDK;

public class NET_CTRL_ALARMBELL {
    public int nChannelID;
}
