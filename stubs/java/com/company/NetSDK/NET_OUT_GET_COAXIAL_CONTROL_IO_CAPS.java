// Stands in for the device SDK: the NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS implements Serializable {
    public boolean bSupportControlLight;
    public boolean bSupportControlSpeaker;
}
