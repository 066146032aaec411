// Stands in for the device SDK: the CFG_MOTION_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_MOTION_INFO implements Serializable {
    public int nChannelID;
    public boolean bEnable;
    public int nSenseLevel;
    public int nMotionRow = 18;
    public int nMotionCol = 22;
    public byte[][] byRegion = new byte[32][32];
    public boolean abDetectRegion;
    public CFG_MOTION_WINDOW[] stuRegion = Structs.arr(CFG_MOTION_WINDOW.class, 4);
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
