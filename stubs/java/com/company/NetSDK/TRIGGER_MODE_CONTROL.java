// Stands in for the device SDK: the TRIGGER_MODE_CONTROL structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class TRIGGER_MODE_CONTROL implements Serializable {
    public short index;
    public short mode;
    public short state;
}
