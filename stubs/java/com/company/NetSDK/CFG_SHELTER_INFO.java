// Stands in for the device SDK: the CFG_SHELTER_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_SHELTER_INFO implements Serializable {
    public int nChannelID;
    public boolean bEnable;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
