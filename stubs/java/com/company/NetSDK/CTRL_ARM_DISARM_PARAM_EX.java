// Stands in for the device SDK: the CTRL_ARM_DISARM_PARAM_EX structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CTRL_ARM_DISARM_PARAM_EX implements Serializable {
    public CTRL_ARM_DISARM_PARAM_EX_IN stuIn = new CTRL_ARM_DISARM_PARAM_EX_IN();
}
