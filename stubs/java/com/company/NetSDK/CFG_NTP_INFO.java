// Stands in for the device SDK: the CFG_NTP_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_NTP_INFO implements Serializable {
    public boolean bEnable;
    public int emTimeZoneType;
}
