// Stands in for the device SDK: the CFG_FLASH_LIGHT structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_FLASH_LIGHT implements Serializable {
    public boolean bEnable;
}
