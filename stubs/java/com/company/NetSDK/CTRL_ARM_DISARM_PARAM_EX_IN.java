// Stands in for the device SDK: the CTRL_ARM_DISARM_PARAM_EX_IN structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CTRL_ARM_DISARM_PARAM_EX_IN implements Serializable {
    public String szDevID;
    public String szDevPwd;
    public int emState;
    public int emSceneMode;
}
