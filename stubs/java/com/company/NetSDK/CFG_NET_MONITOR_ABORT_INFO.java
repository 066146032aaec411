// Stands in for the device SDK: the CFG_NET_MONITOR_ABORT_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_NET_MONITOR_ABORT_INFO implements Serializable {
    public boolean bEnable;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
}
