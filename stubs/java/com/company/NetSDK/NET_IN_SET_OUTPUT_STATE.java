// Stands in for the device SDK: the NET_IN_SET_OUTPUT_STATE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_SET_OUTPUT_STATE implements Serializable {
    public int emType;
    public int nChannel;
    public boolean action;
}
