// Stands in for the device SDK: the SDKDEV_SYSTEM_ATTR_CFG structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_SYSTEM_ATTR_CFG implements Serializable {
    public byte byDevType;
    public byte byVideoStandard;
}
