// Stands in for the device SDK: the NET_IN_CONTROL_COAXIAL_CONTROL_IO structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_CONTROL_COAXIAL_CONTROL_IO implements Serializable {
    public int nChannel;
    public int nInfoCount;
    public NET_COAXIAL_CONTROL_IO_INFO[] stInfo = Structs.arr(NET_COAXIAL_CONTROL_IO_INFO.class, 8);
}
