// Stands in for the device SDK: the NET_DEV_DISKSTATE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEV_DISKSTATE implements Serializable {
    public int dwVolume;
    public int dwFreeSpace;
    public int dwStatus;
    public int bDiskNum;
}
