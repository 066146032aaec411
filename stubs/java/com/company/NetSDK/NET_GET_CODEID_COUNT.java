// Stands in for the device SDK: the NET_GET_CODEID_COUNT structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_GET_CODEID_COUNT implements Serializable {
    public int nCodeIDCount;
}
