// Stands in for the device SDK: the NET_COAXIAL_CONTROL_IO_INFO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_COAXIAL_CONTROL_IO_INFO implements Serializable {
    public int emType;
    public int emSwicth;
    public int emMode;
}
