// Stands in for the device SDK: the CFG_TIME_SECTION structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_TIME_SECTION implements Serializable {
    public int dwRecordMask;
    public int nBeginHour;
    public int nBeginMin;
    public int nBeginSec;
    public int nEndHour;
    public int nEndMin;
    public int nEndSec;
    static CFG_TIME_SECTION[][] week() { CFG_TIME_SECTION[][] w = new CFG_TIME_SECTION[7][6]; for (CFG_TIME_SECTION[] d : w) for (int i = 0; i < d.length; i++) d[i] = new CFG_TIME_SECTION(); return w; }
}
