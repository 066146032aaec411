// Stands in for the device SDK: the NET_DEVICEINFO_Ex structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEVICEINFO_Ex implements Serializable {
    public int nChanNum;
    public int nAlarmInPortNum;
    public int nAlarmOutPortNum;
}
