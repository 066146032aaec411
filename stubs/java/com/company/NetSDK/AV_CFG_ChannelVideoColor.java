// Stands in for the device SDK: the AV_CFG_ChannelVideoColor structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_ChannelVideoColor implements Serializable {
    public AV_CFG_VideoColor[] stuColor = Structs.arr(AV_CFG_VideoColor.class, 3);
}
