// Stands in for the device SDK: the NET_VTP_CALL_STATE_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_VTP_CALL_STATE_INFO implements Serializable {
    public int emCallState;
}
