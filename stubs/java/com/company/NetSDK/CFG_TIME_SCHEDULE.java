// Stands in for the device SDK: the CFG_TIME_SCHEDULE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_TIME_SCHEDULE implements Serializable {
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
