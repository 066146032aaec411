// Stands in for the device SDK: what a login tells about the device.
package com.company.NetSDK;

public class NET_DEVICEINFO_Ex {
    public int nChanNum;
    public int nAlarmInPortNum;
    public int nAlarmOutPortNum;
}
