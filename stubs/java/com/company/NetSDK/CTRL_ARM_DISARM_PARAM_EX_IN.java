// Stands in for the device SDK: the CTRL_ARM_DISARM_PARAM_EX_IN structure, with the members its callers use.
package com.company.NetSDK;

public class CTRL_ARM_DISARM_PARAM_EX_IN {
    public String szDevID;
    public String szDevPwd;
    public int emState;
}
