// Stands in for the device SDK: the CFG_EXALARMINPUT_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_EXALARMINPUT_INFO implements Serializable {
    public int nChannelID;
    public CFG_ALARMIN_INFO stuAlarmIn = new CFG_ALARMIN_INFO();
}
