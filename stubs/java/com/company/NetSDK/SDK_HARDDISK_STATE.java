// Stands in for the device SDK: the SDK_HARDDISK_STATE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_HARDDISK_STATE implements Serializable {
    public int dwDiskNum;
    public NET_DEV_DISKSTATE[] stDisks = Structs.arr(NET_DEV_DISKSTATE.class, 256);
}
