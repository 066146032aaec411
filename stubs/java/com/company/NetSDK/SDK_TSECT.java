// Stands in for the device SDK: the SDK_TSECT structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_TSECT implements Serializable {
    public int bEnable;
    public int iBeginHour;
    public int iBeginMin;
    public int iBeginSec;
    public int iEndHour;
    public int iEndMin;
    public int iEndSec;
    static SDK_TSECT[][] week() { return days(7); }
    static SDK_TSECT[][] days(int n) { SDK_TSECT[][] w = new SDK_TSECT[n][6]; for (SDK_TSECT[] d : w) for (int i = 0; i < d.length; i++) d[i] = new SDK_TSECT(); return w; }
}
