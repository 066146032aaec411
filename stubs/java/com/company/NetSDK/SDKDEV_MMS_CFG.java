// Stands in for the device SDK: the SDKDEV_MMS_CFG structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_MMS_CFG implements Serializable {
    public int dwEnable;
    public int dwReceiverNum;
    public byte byType;
    public byte[][] SZReceiver = new byte[100][32];
    public byte[] SZTitle = new byte[32];
}
