// Stands in for the device SDK: the NET_IN_GET_COAXIAL_CONTROL_IO_CAPS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_GET_COAXIAL_CONTROL_IO_CAPS implements Serializable {
    public int nChannel;
}
