// Stands in for the device SDK: the NET_ARMMODE_INFO structure (one area's arming state), with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_ARMMODE_INFO implements Serializable {
    public int emArmState;
}
