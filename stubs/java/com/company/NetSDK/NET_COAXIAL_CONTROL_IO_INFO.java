// Stands in for the device SDK: the NET_COAXIAL_CONTROL_IO_INFO structure, with the members its callers use.
package com.company.NetSDK;

public class NET_COAXIAL_CONTROL_IO_INFO {
    public int emType;
    public int emSwicth;
    public int emMode;
}
