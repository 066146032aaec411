// Stands in for the device SDK: the CFG_IVS_LETRACK_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_IVS_LETRACK_INFO implements Serializable {
    public boolean bRuleEnable;
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
